/*
 * Feeds the intro ViewPager one IntroFragment per entry of pageNumbers. Each entry is the table
 * index that fragment uses, so a list of 0, 1 and 5 shows only those three pages, in that order.
 */
package bible.study.tools;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    private List<Integer> pageNumbers;

    public IntroPagerAdapter(FragmentManager fm, int behavior, List<Integer> pageNumbers) {
        super(fm, behavior);
        this.pageNumbers = pageNumbers;
    }

    @Override
    public int getCount() {
        return pageNumbers.size();
    }

    @Override
    public Fragment getItem(int position) {
        return IntroFragment.newInstance(pageNumbers.get(position), getCount());
    }
}
