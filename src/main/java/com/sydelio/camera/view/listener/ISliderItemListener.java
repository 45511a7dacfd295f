/*
 * Callbacks for a login item click and an indexed menu click.
 */
package com.sydelio.camera.view.listener;

public interface ISliderItemListener
{
    public void OnLoginItemClick();
    public void OnMenuItemClick(int nIndex);
}
