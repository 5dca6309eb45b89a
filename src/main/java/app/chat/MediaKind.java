/*
 * Lists media kinds; fromIndex maps an ordinal back to its constant, e.g. 2 to Video, and any
 * out-of-range index to None.
 */
package app.chat;

public enum  MediaKind {

    None,
    Audio,
    Video,
    AudioVideo,

    SMS,
    Chat,
    FileTransfer
    ;

    public static MediaKind fromIndex(int index){

        if (index >= 0 && MediaKind.values().length > index)
            return MediaKind.values()[index];

        return None;
}
}
