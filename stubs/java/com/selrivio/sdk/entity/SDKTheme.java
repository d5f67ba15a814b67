// Stand-in for the SelriVio game-services SDK (not served here): the look the app asks the SDK screens to use;
// each setter stores a resource id under its own name, read back with resourceId(name).
package com.selrivio.sdk.entity;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class SDKTheme {
    private final Map<String, Integer> resourceIds;
    private final Typeface fontTypeface;

    SDKTheme(Map<String, Integer> resourceIds, Typeface fontTypeface) {
        this.resourceIds = resourceIds;
        this.fontTypeface = fontTypeface;
    }

    /** The resource id set under this setter's name, or 0 if it was not set. */
    public int resourceId(String name) {
        Integer id = resourceIds.get(name);
        return id == null ? 0 : id;
    }

    public Typeface fontTypeface() {
        return fontTypeface;
    }

    public static class Builder {
        private final Map<String, Integer> ids = new HashMap<>();
        private Typeface fontTypeface;

        private Builder put(String name, int id) {
            ids.put(name, id);
            return this;
        }

        public Builder fontTypeface(Typeface typeface) {
            fontTypeface = typeface;
            return this;
        }

        public SDKTheme build() {
            return new SDKTheme(new HashMap<>(ids), fontTypeface);
        }

        public Builder screenBG(int id) { return put("screenBG", id); }
        public Builder iconBGColor(int id) { return put("iconBGColor", id); }
        public Builder tabSelectedBG(int id) { return put("tabSelectedBG", id); }
        public Builder tabDisabledBG(int id) { return put("tabDisabledBG", id); }
        public Builder tabSelectedTextColor(int id) { return put("tabSelectedTextColor", id); }
        public Builder tabDisabledTextColor(int id) { return put("tabDisabledTextColor", id); }
        public Builder toolbarTitlePrimaryColor(int id) { return put("toolbarTitlePrimaryColor", id); }
        public Builder toolbarTitleSecondaryColor(int id) { return put("toolbarTitleSecondaryColor", id); }
        public Builder toolbarBG(int id) { return put("toolbarBG", id); }
        public Builder toolbarBGSmall(int id) { return put("toolbarBGSmall", id); }
        public Builder listContainerBG(int id) { return put("listContainerBG", id); }
        public Builder listContainerNoteTextColor(int id) { return put("listContainerNoteTextColor", id); }
        public Builder containerListItemBG(int id) { return put("containerListItemBG", id); }
        public Builder containerListItemPrimaryTextColor(int id) { return put("containerListItemPrimaryTextColor", id); }
        public Builder containerListItemSecondaryTextColor(int id) { return put("containerListItemSecondaryTextColor", id); }
        public Builder containerListItemPrimaryBtnBG(int id) { return put("containerListItemPrimaryBtnBG", id); }
        public Builder containerListItemPrimaryBtnTextColor(int id) { return put("containerListItemPrimaryBtnTextColor", id); }
        public Builder containerListItemSecondaryBtnBG(int id) { return put("containerListItemSecondaryBtnBG", id); }
        public Builder containerListItemSecondaryBtnTextColor(int id) { return put("containerListItemSecondaryBtnTextColor", id); }
        public Builder gridItemBG(int id) { return put("gridItemBG", id); }
        public Builder gridItemFG(int id) { return put("gridItemFG", id); }
        public Builder gridItemClose(int id) { return put("gridItemClose", id); }
        public Builder gridItemTextColor(int id) { return put("gridItemTextColor", id); }
        public Builder gridItemBtnBG(int id) { return put("gridItemBtnBG", id); }
        public Builder gridItemBtnTextColor(int id) { return put("gridItemBtnTextColor", id); }
        public Builder waitingRoomPrimaryCardBG(int id) { return put("waitingRoomPrimaryCardBG", id); }
        public Builder waitingRoomPrimaryCardTextColor(int id) { return put("waitingRoomPrimaryCardTextColor", id); }
        public Builder waitingRoomPrimaryCardSecondaryTextColor(int id) { return put("waitingRoomPrimaryCardSecondaryTextColor", id); }
        public Builder waitingRoomShareCardBG(int id) { return put("waitingRoomShareCardBG", id); }
        public Builder waitingRoomShareCardTextColor(int id) { return put("waitingRoomShareCardTextColor", id); }
        public Builder waitingRoomWhatsAppShare(int id) { return put("waitingRoomWhatsAppShare", id); }
        public Builder waitingRoomOtherShare(int id) { return put("waitingRoomOtherShare", id); }
        public Builder waitingRoomCircleVSBG(int id) { return put("waitingRoomCircleVSBG", id); }
        public Builder waitingRoomCircleVSTextColor(int id) { return put("waitingRoomCircleVSTextColor", id); }
        public Builder leaderBoardFirstRankBG(int id) { return put("leaderBoardFirstRankBG", id); }
        public Builder leaderBoardFirstRankPrimaryTextColor(int id) { return put("leaderBoardFirstRankPrimaryTextColor", id); }
        public Builder leaderBoardFirstRankSecondaryTextColor(int id) { return put("leaderBoardFirstRankSecondaryTextColor", id); }
        public Builder leaderBoardSecondRankBG(int id) { return put("leaderBoardSecondRankBG", id); }
        public Builder leaderBoardSecondRankPrimaryTextColor(int id) { return put("leaderBoardSecondRankPrimaryTextColor", id); }
        public Builder leaderBoardSecondRankSecondaryTextColor(int id) { return put("leaderBoardSecondRankSecondaryTextColor", id); }
        public Builder leaderBoardThirdRankBG(int id) { return put("leaderBoardThirdRankBG", id); }
        public Builder leaderBoardThirdRankPrimaryTextColor(int id) { return put("leaderBoardThirdRankPrimaryTextColor", id); }
        public Builder leaderBoardThirdRankSecondaryTextColor(int id) { return put("leaderBoardThirdRankSecondaryTextColor", id); }
        public Builder popupBG(int id) { return put("popupBG", id); }
        public Builder popupFG(int id) { return put("popupFG", id); }
        public Builder popupPrimaryTextColor(int id) { return put("popupPrimaryTextColor", id); }
        public Builder popupHighlightTextColor(int id) { return put("popupHighlightTextColor", id); }
        public Builder popupInputBG(int id) { return put("popupInputBG", id); }
        public Builder popupInputTextColor(int id) { return put("popupInputTextColor", id); }
        public Builder popupInputHintColor(int id) { return put("popupInputHintColor", id); }
        public Builder popupInputCursorDrawable(int id) { return put("popupInputCursorDrawable", id); }
        public Builder popupBtnBG(int id) { return put("popupBtnBG", id); }
        public Builder popupBtnTextColor(int id) { return put("popupBtnTextColor", id); }
        public Builder btnClose(int id) { return put("btnClose", id); }
        public Builder primaryTextColor(int id) { return put("primaryTextColor", id); }
        public Builder primaryButtonBG(int id) { return put("primaryButtonBG", id); }
        public Builder disabledButtonBG(int id) { return put("disabledButtonBG", id); }
        public Builder disabledButtonTextColor(int id) { return put("disabledButtonTextColor", id); }
        public Builder primaryButtonTextColor(int id) { return put("primaryButtonTextColor", id); }
        public Builder primaryLoaderColor(int id) { return put("primaryLoaderColor", id); }
        public Builder bottomSheetBG(int id) { return put("bottomSheetBG", id); }
        public Builder bottomSheetPrimaryColor(int id) { return put("bottomSheetPrimaryColor", id); }
        public Builder bottomSheetPrimaryButtonBG(int id) { return put("bottomSheetPrimaryButtonBG", id); }
        public Builder bottomSheetInputBG(int id) { return put("bottomSheetInputBG", id); }
        public Builder bottomSheetInputTextColor(int id) { return put("bottomSheetInputTextColor", id); }
        public Builder bottomSheetInputHintColor(int id) { return put("bottomSheetInputHintColor", id); }
        public Builder bottomSheetInputCursorDrawable(int id) { return put("bottomSheetInputCursorDrawable", id); }
        public Builder bottomSheetSecondaryButtonBG(int id) { return put("bottomSheetSecondaryButtonBG", id); }
        public Builder bottomSheetPrimaryButtonTextColor(int id) { return put("bottomSheetPrimaryButtonTextColor", id); }
        public Builder bottomSheetSecondaryButtonTextColor(int id) { return put("bottomSheetSecondaryButtonTextColor", id); }
    }
}
