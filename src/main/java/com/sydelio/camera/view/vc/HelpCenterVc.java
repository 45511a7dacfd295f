/*
 * Shows a help screen of eight question-and-answer entries, each an included layout whose answer
 * expands and collapses on tap. onCreate sets the layout, and widget_init fills each entry's
 * question and answer through setContent. onClick finds the tapped entry by climbing to its
 * include root's id, passes that entry's flag to show_text, then flips the flag. Each helpMore
 * flag records whether its entry's answer is shown, and the widget fields are reused references
 * that end up pointing at the last entry touched.
 */
package com.sydelio.camera.view.vc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelio.camera.R;
import com.sydelio.camera.view.base.BaseActivity;

public class HelpCenterVc extends BaseActivity implements View.OnClickListener{

    private ImageView imgReturn;
    /**
     * Reassigned by setContent and show_text on every call, so they hold the last entry looked up,
     * not one fixed entry.
     */
    private ImageView imgMore;
    private View downLine;
    private  TextView helpCenterContent;
    private  TextView detailedContent;

    /**
     * True while the matching entry's answer is expanded; all start collapsed, and onClick flips
     * one only after show_text has read its old value.
     */
    private boolean helpMore1 = false;
    private boolean helpMore2 = false;
    private boolean helpMore3 = false;
    private boolean helpMore4 = false;
    private boolean helpMore5 = false;
    private boolean helpMore6 = false;
    private boolean helpMore7 = false;
    private boolean helpMore8 = false;

    /**
     * Roots of the eight included entries, null until widget_init runs; the same child ids repeat
     * in every entry, so children are looked up from one of these roots.
     */
    private View include1 = null;
    private View include2 = null;
    private View include3 = null;
    private View include4 = null;
    private View include5 = null;
    private View include6 = null;
    private View include7 = null;
    private View include8 = null;

    /**
     * 1、活动的创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switchLightTheme();//设置主题
        // Must come before widget_init, since findViewById finds nothing until a layout is set.
        setContentView(R.layout.ly_help_center);//显示窗体


        widget_init();
    }

    private void widget_init(){


        imgReturn = findViewById(R.id.btnHelpReturn);
        imgReturn.setOnClickListener(this);


        include1 = findViewById(R.id.include1);
        include2 = findViewById(R.id.include2);
        include3 = findViewById(R.id.include3);
        include4 = findViewById(R.id.include4);
        include5 = findViewById(R.id.include5);
        include6 = findViewById(R.id.include6);
        include7 = findViewById(R.id.include7);
        include8 = findViewById(R.id.include8);

        // Question and answer string resources are paired by number with the include of the same
        // number.
        setContent(include1, R.string.str_question1, R.string.str_answer1);
        setContent(include2, R.string.str_question2, R.string.str_answer2);
        setContent(include3, R.string.str_question3, R.string.str_answer3);
        setContent(include4, R.string.str_question4, R.string.str_answer4);
        setContent(include5, R.string.str_question5, R.string.str_answer5);
        setContent(include6, R.string.str_question6, R.string.str_answer6);
        setContent(include7, R.string.str_question7, R.string.str_answer7);
        setContent(include8, R.string.str_question8, R.string.str_answer8);
    }

    void setContent(View view, int content, int detailed){
        // Searching inside the given root picks this entry's copy of the repeated ids.
        helpCenterContent = view.findViewById(R.id.helpCenterContent);
        detailedContent = view.findViewById(R.id.detailedContent);

        helpCenterContent.setText(content);
        detailedContent.setText(detailed);

    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        // Handling does not stop here; the switches below still run for the return button, and
        // each case acts only on the entry-child ids it checks.
        if(v.getId() == R.id.btnHelpReturn){
            onBackPressed();
        }

        // question row views sit two levels below the include root
        int group = ((ViewGroup)(v.getParent().getParent())).getId();
        // A tap on the arrow or question text toggles its entry; with helpMore3 false,
        // show_text(include3, false) expands entry 3, and the flag then becomes true, so the next
        // tap collapses it.
        switch (group){
            case R.id.include1: {
                if (v.getId() == R.id.btnHelpMore || v.getId() == R.id.helpCenterContent) {

                    show_text(include1, helpMore1);

                    if (helpMore1) helpMore1 = false;
                    else helpMore1 = true;
                }
                break;

            }
            case R.id.include2: {
                if (v.getId() == R.id.btnHelpMore || v.getId() == R.id.helpCenterContent) {

                    show_text(include2, helpMore2);

                    if (helpMore2) helpMore2 = false;
                    else helpMore2 = true;
                }
                break;
            }
            case R.id.include3: {
                if (v.getId() == R.id.btnHelpMore || v.getId() == R.id.helpCenterContent) {

                    show_text(include3, helpMore3);

                    if (helpMore3) helpMore3 = false;
                    else helpMore3 = true;
                }
                break;
            }
            case R.id.include4: {
                if (v.getId() == R.id.btnHelpMore || v.getId() == R.id.helpCenterContent) {

                    show_text(include4, helpMore4);

                    if (helpMore4) helpMore4 = false;
                    else helpMore4 = true;
                }
                break;
            }
            case R.id.include5: {
                if (v.getId() == R.id.btnHelpMore || v.getId() == R.id.helpCenterContent) {

                    show_text(include5, helpMore5);

                    if (helpMore5) helpMore5 = false;
                    else helpMore5 = true;
                }
                break;
            }
            case R.id.include6: {
                if (v.getId() == R.id.btnHelpMore || v.getId() == R.id.helpCenterContent) {

                    show_text(include6, helpMore6);

                    if (helpMore6) helpMore6 = false;
                    else helpMore6 = true;
                }
                break;
            }
            case R.id.include7: {
                if (v.getId() == R.id.btnHelpMore || v.getId() == R.id.helpCenterContent) {

                    show_text(include7, helpMore7);

                    if (helpMore7) helpMore7 = false;
                    else helpMore7 = true;
                }
                break;
            }
            case R.id.include8: {
                if (v.getId() == R.id.btnHelpMore || v.getId() == R.id.helpCenterContent) {

                    show_text(include8, helpMore8);

                    if (helpMore8) helpMore8 = false;
                    else helpMore8 = true;
                }
                break;
            }
        }

        // the answer text sits directly in the include root
        group = ((ViewGroup)(v.getParent())).getId();
        // Only the answer id is accepted here, and the answer is visible only while expanded, so a
        // tap on it collapses the entry. Because this id differs from the ones checked in the
        // first switch, one click toggles at most one entry once.
        switch (group){
            case R.id.include1: {
                if (v.getId() == R.id.detailedContent) {

                    show_text(include1, helpMore1);

                    if (helpMore1) helpMore1 = false;
                    else helpMore1 = true;
                }
                break;

            }
            case R.id.include2: {
                if (v.getId() == R.id.detailedContent) {

                    show_text(include2, helpMore2);

                    if (helpMore2) helpMore2 = false;
                    else helpMore2 = true;
                }
                break;
            }
            case R.id.include3: {
                if (v.getId() == R.id.detailedContent) {

                    show_text(include3, helpMore3);

                    if (helpMore3) helpMore3 = false;
                    else helpMore3 = true;
                }
                break;
            }
            case R.id.include4: {
                if (v.getId() == R.id.detailedContent) {

                    show_text(include4, helpMore4);

                    if (helpMore4) helpMore4 = false;
                    else helpMore4 = true;
                }
                break;
            }
            case R.id.include5: {
                if (v.getId() == R.id.detailedContent) {

                    show_text(include5, helpMore5);

                    if (helpMore5) helpMore5 = false;
                    else helpMore5 = true;
                }
                break;
            }
            case R.id.include6: {
                if (v.getId() == R.id.detailedContent) {

                    show_text(include6, helpMore6);

                    if (helpMore6) helpMore6 = false;
                    else helpMore6 = true;
                }
                break;
            }
            case R.id.include7: {
                if (v.getId() == R.id.detailedContent) {

                    show_text(include7, helpMore7);

                    if (helpMore7) helpMore7 = false;
                    else helpMore7 = true;
                }
                break;
            }
            case R.id.include8: {
                if (v.getId() == R.id.detailedContent) {

                    show_text(include8, helpMore8);

                    if (helpMore8) helpMore8 = false;
                    else helpMore8 = true;
                }
                break;
            }
        }
    }

    /**
     * more is the entry's current expanded state: true collapses it, false expands it. Lookups go
     * through the entry root and overwrite the shared widget fields.
     */
    void show_text(View views, boolean more){
        imgMore = views.findViewById(R.id.btnHelpMore);
        detailedContent = views.findViewById(R.id.detailedContent);
        downLine = views.findViewById(R.id.downLine);

        // Both branches cast the arrow's layout params, so the arrow's parent must be a
        // RelativeLayout.
        if(more) {
            // swap the arrow's width and height
            RelativeLayout.LayoutParams relativeViewParams = (RelativeLayout.LayoutParams) imgMore.getLayoutParams();
            // Swapped on every toggle, so a box 24 wide and 12 high becomes 12 by 24, and the next
            // toggle restores 24 by 12.
            int w = relativeViewParams.height;
            int h = relativeViewParams.width;
            relativeViewParams.width = w;
            relativeViewParams.height = h;
            imgMore.setImageResource(R.mipmap.help_more_normal);

            // GONE rather than INVISIBLE, so the collapsed answer and its line take no space in
            // the list.
            detailedContent.setVisibility(View.GONE);
            downLine.setVisibility(View.GONE);
        }
        else {
            // Same swap as the other branch, which keeps the box alternating with each expand and
            // collapse.
            RelativeLayout.LayoutParams relativeViewParams = (RelativeLayout.LayoutParams) imgMore.getLayoutParams();
            int w = relativeViewParams.height;
            int h = relativeViewParams.width;
            relativeViewParams.width = w;
            relativeViewParams.height = h;
            imgMore.setImageResource(R.mipmap.help_more_select);

            detailedContent.setVisibility(View.VISIBLE);
            downLine.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only passes through to the base class, as does onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition acts on the transition started just before it, so the fade is
        // set after the super call.
        super.onBackPressed();
        //退出动画
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


}
