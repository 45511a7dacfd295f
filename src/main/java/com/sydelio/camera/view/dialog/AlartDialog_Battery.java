/*
 * Reuses the confirm dialog for a low-battery notice, whose text is set through setContent. The
 * width is half the screen in landscape and four fifths otherwise.
 */
package com.sydelio.camera.view.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Low-battery notice; the landscape flag gives it a narrower share of the wider screen.
 */
public class AlartDialog_Battery extends AlartDialog
{
    /**
     * Adds nothing, so listeners implement the same two callbacks.
     */
    public interface AlartDialogBatteryClick extends AlartDialogClick
    {
    }

    public AlartDialog_Battery(Context context, int style, boolean landscape)
    {
        super(context, style);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Multiplies before dividing, so integer rounding happens once. For example, 1600 px gives
        // 800 in landscape, and 1080 px gives 864 otherwise.
        lp.width = landscape ? dm.widthPixels / 2 : dm.widthPixels * 4 / 5;
        getWindow().setAttributes(lp);
    }

    public void setContent(String content)
    {
        tvContent.setText(content);
    }
}
