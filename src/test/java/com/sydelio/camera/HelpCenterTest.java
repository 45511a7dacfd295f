/*
 * Opens the help center activity and checks that each question row expands and collapses its own
 * answer. An answer starts gone; the more button or the question text opens it, and tapping the
 * answer or the question again closes it. Opening one row leaves the others as they were, and the
 * return button finishes the activity.
 */
package com.sydelio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.sydelio.camera.view.vc.HelpCenterVc;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 16: the help center's rows open and close their answers.
 */
public class HelpCenterTest extends CameraTestBase {

    @Test
    public void rowsOpenAndCloseTheirAnswers() {
        HelpCenterVc help = Robolectric.buildActivity(HelpCenterVc.class).setup().get();
        View row3 = help.findViewById(R.id.include3);
        View row5 = help.findViewById(R.id.include5);
        TextView answer3 = row3.findViewById(R.id.detailedContent);
        assertEquals(help.getString(R.string.str_question3), ((TextView) row3.findViewById(R.id.helpCenterContent)).getText().toString());
        assertEquals(help.getString(R.string.str_answer3), answer3.getText().toString());
        // Answers start collapsed, with GONE rather than INVISIBLE, so they take no space.
        assertEquals(View.GONE, answer3.getVisibility());

        row3.findViewById(R.id.btnHelpMore).performClick();
        assertEquals(View.VISIBLE, answer3.getVisibility());
        // The divider below an open answer is shown with it.
        assertEquals(View.VISIBLE, row3.findViewById(R.id.downLine).getVisibility());
        // Opening row 3 leaves row 5 closed, so each row keeps its own state.
        assertEquals(View.GONE, row5.findViewById(R.id.detailedContent).getVisibility());
        answer3.performClick();
        assertEquals(View.GONE, answer3.getVisibility());

        // The question text toggles too: the first click opens, the second closes.
        row5.findViewById(R.id.helpCenterContent).performClick();
        assertEquals(View.VISIBLE, row5.findViewById(R.id.detailedContent).getVisibility());
        row5.findViewById(R.id.helpCenterContent).performClick();
        assertEquals(View.GONE, row5.findViewById(R.id.detailedContent).getVisibility());
        // Toggling row 5 twice did not reopen row 3.
        assertEquals(View.GONE, answer3.getVisibility());

        help.findViewById(R.id.btnHelpReturn).performClick();
        assertTrue(help.isFinishing());
    }
}
