/*
 * Confirm dialog on ly_select_dlg with the delete-files prompt as its title. Subclasses can change
 * that title through tvContent. Any click first dismisses the dialog. It then calls OnConfirmClick
 * for tvConfirm and OnCancelClick for any other view, or does nothing if no listener is set.
 */
package com.sydelio.camera.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sydelio.camera.R;

/**
 * Confirm dialog for deleting the chosen files. Each button closes it and tells the listener.
 */
public class AlartDialog extends Dialog implements View.OnClickListener
{
    public interface AlartDialogClick
    {
        public void OnConfirmClick();
        public void OnCancelClick();
    }

    /**
     * Protected so that subclasses can reuse the title view for their own text.
     */
    protected TextView tvContent;
    private AlartDialogClick clickListener = null;

    public AlartDialog(Context context, int style)
    {
        super(context, style);
        setContentView(R.layout.ly_select_dlg);
        tvContent = findViewById(R.id.tvSelectTitle);
        tvContent.setText(R.string.str_delete_files);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        findViewById(R.id.tvConfirm).setOnClickListener(this);
    }

    public void setAlartClickListener(AlartDialogClick listener)
    {
        clickListener = listener;
    }

    @Override
    public void onClick(View v)
    {
        // Dismissal comes before the callback, so the dialog closes even without a listener.
        dismiss();
        if (null == clickListener)
            return;
        // Only the two buttons are given this listener, so the else branch means tvCancel.
        if (v.getId() == R.id.tvConfirm)
            clickListener.OnConfirmClick();
        else
            clickListener.OnCancelClick();
    }
}
