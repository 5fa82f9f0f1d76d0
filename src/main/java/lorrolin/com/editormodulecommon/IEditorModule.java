package lorrolin.com.editormodulecommon;

/**
 * One tool of the editor's bottom menu.
 */
public interface IEditorModule {
    /** The module's icon was clicked: open the module. */
    void onIconClick(IEditorMainPhoto editor);

    void onAcceptClick(IEditorMainPhoto editor);

    void onCloseClick(IEditorMainPhoto editor);
}
