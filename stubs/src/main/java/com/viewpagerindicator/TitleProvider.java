// Stand-in for the ViewPagerIndicator library's TitleProvider (no registry serves its jar): the title of a pager page.
package com.viewpagerindicator;

public interface TitleProvider {
    String getTitle(int position);
}
