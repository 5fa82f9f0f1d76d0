package lorrolin.com.editorcore;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The end of the save flow: writes the current photo to a new picture file, in the format of the
 * picture's extension, and shows it with its path.
 */
public class SaveShareImageActivity extends AppCompatActivity {
    File savedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_share_image);
        Bitmap bitmap = StoreManager.getCurrentBitmap(this);
        String extension = Utils.getFileExt(this);
        savedFile = new File(Utils.getOutputMediaFile().getPath() + extension);
        Bitmap.CompressFormat format = ".png".equalsIgnoreCase(extension) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(savedFile)) {
            bitmap.compress(format, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((ImageView) findViewById(R.id.savedImage)).setImageBitmap(bitmap);
        ((TextView) findViewById(R.id.savedPath)).setText(savedFile.getPath());
    }
}
