/*
 * Shows a centred, fixed-size confirmation dialog with a cancel and a confirm button. Cancel only
 * closes the dialog. Confirm first runs the registered callback, if one is set, and then closes
 * it. The window is sized from dimension resources and carries the fullscreen flag.
 */
package com.sydelio.camera.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydelio.camera.R;

public class SelectHUD extends Dialog implements View.OnClickListener
{
    /**
     * Called when confirm is pressed, just before the dialog dismisses itself.
     */
    public static interface ISelectConfirmClick
    {
        public void OnSelectConfirm();
    }

    private TextView tvCancel = null, tvConfirm = null, tvConetent = null;

    private ISelectConfirmClick clickListener = null;

    public SelectHUD(Context context, int style)
    {
        super(context, style);
        // widget_init finds the buttons in this content, so the content must be set before that
        // call.
        setContentView(R.layout.ly_select_dlg);

        LayoutInflater inflater = LayoutInflater.from(context);
        View selectView = inflater.inflate(R.layout.ly_select_dlg, null);

        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height come from dimension resources and are truncated to whole pixels, and
        // the window is centred on screen.
        lp.width  = (int)context.getResources().getDimension(R.dimen.y446);
        lp.height = (int)context.getResources().getDimension(R.dimen.y306);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        widget_init(selectView);
    }

    private void widget_init(View layView)
    {
        // This is the dialog's own findViewById, so it searches the content set in the
        // constructor, not the passed view.
        tvCancel  = findViewById(R.id.tvCancel);
        tvConfirm = findViewById(R.id.tvConfirm);
        tvConetent = findViewById(R.id.tvSelectTitle);

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    public void setOnSelectListener(ISelectConfirmClick listener)
    {
        // Only one listener is kept, and a later call replaces the earlier one; with null, confirm
        // just closes the dialog.
        clickListener = listener;
    }

    @Override
    public void onClick(View v)
    {
         switch (v.getId())
         {
             case R.id.tvCancel:
             {
                 this.dismiss();
             }
             break;
             case R.id.tvConfirm:
             {
                 if (null != clickListener)
                     clickListener.OnSelectConfirm();
                 this.dismiss();
             }
             break;
         }
    }

}
