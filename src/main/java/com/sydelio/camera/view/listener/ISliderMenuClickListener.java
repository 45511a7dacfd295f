/*
 * A single callback reporting the index of the clicked menu item.
 */
package com.sydelio.camera.view.listener;

public interface ISliderMenuClickListener
{
    public void OnItemClick(int nIndex);
}
