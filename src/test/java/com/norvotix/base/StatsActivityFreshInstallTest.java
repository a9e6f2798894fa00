package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityFreshInstallTest {

    @Test
    public void showsZerosAndNoBadgeBeforeAnyGame() throws Exception {
        StatsActivity stats = StatsActivityTest.openFromDrawer(() -> { });

        for (int id : new int[] {R.id.countCarnLearned, R.id.targetCarnLeft, R.id.tvCarnAnswers, R.id.tvCarnMinutes,
                R.id.tvCarnLevels, R.id.tvCarnHours, R.id.tvReviewWordsCarn, R.id.tvReviewCountCarn,
                R.id.tvTotalReviewCarn, R.id.tvTotalTimeCarn})
            assertEquals(stats.getResources().getResourceEntryName(id), "0", StatsActivityTest.text(stats, id));
        assertEquals("1", StatsActivityTest.text(stats, R.id.tvStepOne));
        assertEquals(R.drawable.badge_label,
                shadowOf(stats.findViewById(R.id.tvStepOne).getBackground()).getCreatedFromResId());
    }
}
