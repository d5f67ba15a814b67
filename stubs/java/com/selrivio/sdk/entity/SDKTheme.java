// Stand-in for the SelriVio game-services SDK (not served here): the look the app asks the SDK screens to use. No SDK
// screen is here to read it, so the builder keeps nothing.
package com.selrivio.sdk.entity;

import android.graphics.Typeface;

public class SDKTheme {
    public static class Builder {
        public Builder fontTypeface(Typeface typeface) {
            return this;
        }

        public SDKTheme build() {
            return new SDKTheme();
        }

        public Builder screenBG(int id) { return this; }
        public Builder iconBGColor(int id) { return this; }
        public Builder tabSelectedBG(int id) { return this; }
        public Builder tabDisabledBG(int id) { return this; }
        public Builder tabSelectedTextColor(int id) { return this; }
        public Builder tabDisabledTextColor(int id) { return this; }
        public Builder toolbarTitlePrimaryColor(int id) { return this; }
        public Builder toolbarTitleSecondaryColor(int id) { return this; }
        public Builder toolbarBG(int id) { return this; }
        public Builder toolbarBGSmall(int id) { return this; }
        public Builder listContainerBG(int id) { return this; }
        public Builder listContainerNoteTextColor(int id) { return this; }
        public Builder containerListItemBG(int id) { return this; }
        public Builder containerListItemPrimaryTextColor(int id) { return this; }
        public Builder containerListItemSecondaryTextColor(int id) { return this; }
        public Builder containerListItemPrimaryBtnBG(int id) { return this; }
        public Builder containerListItemPrimaryBtnTextColor(int id) { return this; }
        public Builder containerListItemSecondaryBtnBG(int id) { return this; }
        public Builder containerListItemSecondaryBtnTextColor(int id) { return this; }
        public Builder gridItemBG(int id) { return this; }
        public Builder gridItemFG(int id) { return this; }
        public Builder gridItemClose(int id) { return this; }
        public Builder gridItemTextColor(int id) { return this; }
        public Builder gridItemBtnBG(int id) { return this; }
        public Builder gridItemBtnTextColor(int id) { return this; }
        public Builder waitingRoomPrimaryCardBG(int id) { return this; }
        public Builder waitingRoomPrimaryCardTextColor(int id) { return this; }
        public Builder waitingRoomPrimaryCardSecondaryTextColor(int id) { return this; }
        public Builder waitingRoomShareCardBG(int id) { return this; }
        public Builder waitingRoomShareCardTextColor(int id) { return this; }
        public Builder waitingRoomWhatsAppShare(int id) { return this; }
        public Builder waitingRoomOtherShare(int id) { return this; }
        public Builder waitingRoomCircleVSBG(int id) { return this; }
        public Builder waitingRoomCircleVSTextColor(int id) { return this; }
        public Builder leaderBoardFirstRankBG(int id) { return this; }
        public Builder leaderBoardFirstRankPrimaryTextColor(int id) { return this; }
        public Builder leaderBoardFirstRankSecondaryTextColor(int id) { return this; }
        public Builder leaderBoardSecondRankBG(int id) { return this; }
        public Builder leaderBoardSecondRankPrimaryTextColor(int id) { return this; }
        public Builder leaderBoardSecondRankSecondaryTextColor(int id) { return this; }
        public Builder leaderBoardThirdRankBG(int id) { return this; }
        public Builder leaderBoardThirdRankPrimaryTextColor(int id) { return this; }
        public Builder leaderBoardThirdRankSecondaryTextColor(int id) { return this; }
        public Builder popupBG(int id) { return this; }
        public Builder popupFG(int id) { return this; }
        public Builder popupPrimaryTextColor(int id) { return this; }
        public Builder popupHighlightTextColor(int id) { return this; }
        public Builder popupInputBG(int id) { return this; }
        public Builder popupInputTextColor(int id) { return this; }
        public Builder popupInputHintColor(int id) { return this; }
        public Builder popupInputCursorDrawable(int id) { return this; }
        public Builder popupBtnBG(int id) { return this; }
        public Builder popupBtnTextColor(int id) { return this; }
        public Builder btnClose(int id) { return this; }
        public Builder primaryTextColor(int id) { return this; }
        public Builder primaryButtonBG(int id) { return this; }
        public Builder disabledButtonBG(int id) { return this; }
        public Builder disabledButtonTextColor(int id) { return this; }
        public Builder primaryButtonTextColor(int id) { return this; }
        public Builder primaryLoaderColor(int id) { return this; }
        public Builder bottomSheetBG(int id) { return this; }
        public Builder bottomSheetPrimaryColor(int id) { return this; }
        public Builder bottomSheetPrimaryButtonBG(int id) { return this; }
        public Builder bottomSheetInputBG(int id) { return this; }
        public Builder bottomSheetInputTextColor(int id) { return this; }
        public Builder bottomSheetInputHintColor(int id) { return this; }
        public Builder bottomSheetInputCursorDrawable(int id) { return this; }
        public Builder bottomSheetSecondaryButtonBG(int id) { return this; }
        public Builder bottomSheetPrimaryButtonTextColor(int id) { return this; }
        public Builder bottomSheetSecondaryButtonTextColor(int id) { return this; }
    }
}
