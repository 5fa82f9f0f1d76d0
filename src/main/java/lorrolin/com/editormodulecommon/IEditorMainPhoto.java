/*
 * Declares the calls a module can make on the editor screen it is handed. EditorMainFragment
 * passes its editor to a module's onIconClick, and IEditorModule's accept and close callbacks
 * receive one as well. Nothing here defines behaviour; each implementation decides what these
 * calls do.
 */
package lorrolin.com.editormodulecommon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.lorrolin.common.OnResumeListener;

/**
 * What the editor screen offers to its modules.
 */
public interface IEditorMainPhoto {
    void changeMainBitmap(Bitmap bitmap);

    void changeMenuToAccept();

    void changeMenuToSave();

    void acceptFinished();

    void closeFromModule(IEditorModule module);

    void changeBottomFragment(Fragment fragment);

    void changeMiddleFragment(Fragment fragment);

    void setInitialFragments();

    void setControlLineVisible();

    ImageViewTouch getImageViewCenter();

    Dialog getLoadingDialog(Context context, int loadingText, boolean cancelable);

    void showProgressBar();

    void hideProgressBar();

    boolean isFromCamera();

    boolean isAcceptExist();

    void setOnResumeListener(OnResumeListener onResumeListener);
}
