package com.lorrolin.makeupmodule;

import android.app.Activity;

import com.lorrolin.makeupmodule.activity.MakeupActivity;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

/**
 * The editor's makeup module. Its screen applies or drops the result itself and then returns to
 * the editor (MakeupActivity.startMainActivity), so accept and close have nothing left to do.
 */
public class MakeupModule implements IEditorModule {
    @Override
    public void onIconClick(IEditorMainPhoto editor) {
        MakeupActivity.restartActivity((Activity) editor);
    }

    @Override
    public void onAcceptClick(IEditorMainPhoto editor) {
    }

    @Override
    public void onCloseClick(IEditorMainPhoto editor) {
    }
}
