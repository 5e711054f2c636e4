package com.evmenex.droidsender.delegate;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

final class DialogLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener
{
    DialogLayoutListener(CustomDialog.Builder builder, CustomDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }
    
    /**
     * Caps the message area at maxHeight minus four times the text size, which is truncated to int
     * first. For example, maxHeight 800 with 20px text gives 720. If maxHeight is not above that
     * gap, maxHeight itself is the cap.
     */
    public final void onGlobalLayout() {
        try {
            this.dialog.resetDimension2();
            int iGap = (int)this.dialog.msgView.getTextSize()*4;
            if(this.dialog.maxHeight>iGap) iGap = this.dialog.maxHeight-iGap;
            else iGap = this.dialog.maxHeight;
            if(this.dialog.msgViewP.getHeight()>iGap) {
                ViewGroup.LayoutParams params;
                (params = this.dialog.msgViewP.getLayoutParams()).height = iGap;
                this.dialog.msgViewP.setLayoutParams(params);
            }
        } catch(Exception e) {
        }
    }
    
    final CustomDialog.Builder builder;
    final CustomDialog dialog;
}
