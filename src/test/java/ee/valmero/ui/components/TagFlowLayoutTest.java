package ee.valmero.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import ee.valmero.ui.components.flowlayout.FlowLayout;
import ee.valmero.ui.components.flowlayout.TagAdapter;
import ee.valmero.ui.components.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {

    @Test
    public void tapsSelectUpToMaxSelectAndTheListenerSeesTheSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TagFlowLayout layout = new TagFlowLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.max_select, "2").build());
        activity.setContentView(layout);
        // As the screens bind their answers: one item_tag_text_view per item.
        layout.setAdapter(new TagAdapter<String>(Arrays.asList("Anxiety", "Sleep", "Stress", "Other")) {
            @Override
            public View getView(FlowLayout parent, int position, String answer) {
                TextView tag = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_tag_text_view, layout, false);
                tag.setText(answer);
                return tag;
            }
        });
        List<List<Integer>> seen = new ArrayList<>();
        layout.setOnTagClickListener((view, position, parent) -> seen.add(new ArrayList<>(layout.getSelectedList())));

        tap(layout, 0);
        tap(layout, 2);
        tap(layout, 3); // a third one is refused
        assertEquals(Arrays.asList(0, 2), new ArrayList<>(layout.getSelectedList()));
        assertEquals(Arrays.asList(Arrays.asList(0), Arrays.asList(0, 2), Arrays.asList(0, 2)), seen);
        assertTrue(shownChecked(layout, 0));
        assertFalse(shownChecked(layout, 3));

        tap(layout, 0); // deselecting frees a place
        tap(layout, 3);
        assertEquals(Arrays.asList(2, 3), new ArrayList<>(layout.getSelectedList()));
        assertFalse(shownChecked(layout, 0));

        layout.getAdapter().setSelectedList(1); // screens preselect through the adapter
        assertEquals(Arrays.asList(1), new ArrayList<>(layout.getSelectedList()));
        assertTrue(shownChecked(layout, 1));

        layout.setEnabled(false); // a read-only summary
        tap(layout, 2);
        assertEquals(Arrays.asList(1), new ArrayList<>(layout.getSelectedList()));
    }

    private static void tap(TagFlowLayout layout, int position) {
        layout.getChildAt(position).performClick();
    }

    /** The tag view itself carries the checked state its background selector draws. */
    private static boolean shownChecked(TagFlowLayout layout, int position) {
        View tag = ((ViewGroup) layout.getChildAt(position)).getChildAt(0);
        return StateSet.stateSetMatches(new int[]{android.R.attr.state_checked}, tag.getDrawableState());
    }
}
