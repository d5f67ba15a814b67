// Stand-in for the SelriVio game-services SDK (no game server here): a quick-chat item of the emoji picker.
package com.selrivio.sdk.entity;

public class EmojiChat {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 2;

    private final int id;
    private final int type;
    private final Object drawable;
    private final String chat;
    private final String description;

    public EmojiChat(int id, int type, Object drawable, String chat, String description) {
        this.id = id;
        this.type = type;
        this.drawable = drawable;
        this.chat = chat;
        this.description = description;
    }

    public int id() {
        return id;
    }

    public int type() {
        return type;
    }

    /** What an image item shows (a Glide model); null for text items. */
    public Object drawable() {
        return drawable;
    }

    public String chat() {
        return chat;
    }

    public String description() {
        return description;
    }
}
