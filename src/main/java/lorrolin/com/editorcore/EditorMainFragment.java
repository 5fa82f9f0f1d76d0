package lorrolin.com.editorcore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorrolin.makeupmodule.MakeupModule;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

/**
 * The editor's bottom menu of modules: a click makes the module current and opens it.
 */
public class EditorMainFragment extends Fragment {
    IEditorModule currentModule;
    private IEditorMainPhoto editor;

    public static EditorMainFragment newInstance(IEditorMainPhoto editor) {
        EditorMainFragment fragment = new EditorMainFragment();
        fragment.editor = editor;
        return fragment;
    }

    /**
     * The menu's one module works on a collage as well, so both menus are the same.
     */
    public void showForCollage(boolean forCollage) {
    }

    public IEditorModule getCurrentModule() {
        return currentModule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_main_fragment, container, false);
        view.findViewById(R.id.makeupModuleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentModule = new MakeupModule();
                currentModule.onIconClick(editor);
            }
        });
        return view;
    }
}
