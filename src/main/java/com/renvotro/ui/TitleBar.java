/*
 * Implements a custom title bar view that inflates a layout, caches its child views and shows or
 * hides them according to a set of features, a search mode, a notification badge and a list of
 * navigation options. Features come either from a bit mask in XML attributes, read once at
 * construction, or from setFeatures calls. Each call clears the shown views before re-applying the
 * features. Views registered when the title is activated are swapped out for the search field
 * while search is shown. The option titles live in one list that the list adapter reads directly,
 * with selectedPosition marking the highlighted row.
 */
package com.renvotro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotro.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class TitleBar extends FrameLayout implements View.OnClickListener {

    private static final int POP_UP_DIALOG_X_MARGIN_PX = 10;

    /**
     * Each value is a distinct power of two, so a set of features can be stored as one int: for
     * example TITLE plus EXTRA_MENU_ITEMS is 1 | 32 = 33.
     */
    public enum Feature {
        TITLE("title", 1), BACK_BUTTON("back_button", 2), DROP_DOWN_MENU("drop_down_menu", 4), SEARCH(
                "search", 8), NOTIFICATION_MENU("notification_menu", 16), EXTRA_MENU_ITEMS(
                "extra_menu_items", 32);

        public final String featureTitle;
        public final int    value;

        private Feature(final String featureTitle, final int value) {
            this.featureTitle = featureTitle;
            this.value = value;
        }

        @Override
        public String toString() {
            return featureTitle;
        }

        /**
         * Returns null for a null string or any string that is not exactly one featureTitle (the
         * match is case-sensitive), so getFeature(f.toString()) gives back f for every constant.
         */
        public static Feature getFeature(final String featureTitleString) {
            Feature feature = null;
            if (featureTitleString != null) {
                if (featureTitleString.equals("title")) {
                    feature = TITLE;
                } else if (featureTitleString.equals("back_button")) {
                    feature = BACK_BUTTON;
                } else if (featureTitleString.equals("drop_down_menu")) {
                    feature = DROP_DOWN_MENU;
                } else if (featureTitleString.equals("search")) {
                    feature = SEARCH;
                } else if (featureTitleString.equals("notification_menu")) {
                    feature = NOTIFICATION_MENU;
                } else if (featureTitleString.equals("extra_menu_items")) {
                    feature = EXTRA_MENU_ITEMS;
                }
            }
            return feature;
        }

    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row does not need findViewById
     * again.
     */
    private static class GroupListItemHolder {
        TextView  optionTitle;
        ImageView optionSelectionIndicator;
    }

    public interface OnSearchTextChangeEventListener {
        void afterSearchTextChanged(final Editable searchTextEditable);
    }

    /**
     * isShown is true when the search bar has just been opened and false when it has just been
     * closed.
     */
    public interface OnSearchClickEventListener {
        void onSearchButtonClicked(boolean isShown);
    }

    public interface OnNavigationOptionSelectionListener {
        void onOptionSelected(int position, String value);
    }

    private OnSearchTextChangeEventListener   onSearchTextChangeEventListener;
    private OnSearchClickEventListener        searchButtonClickedListener;
    private OnNavigationOptionSelectionListener onNavigationOptionSelectionListener;

    private EditText                  searchText;
    private TextView                  notificationCount;
    private TextView                  title;
    private TextView                  subTitle;
    private ImageView                 statusImage;
    private LinearLayout              extraMenuItems;
    private Dialog                    navigationOptionsDialog;
    private ListView                  navigationOptionList;

    /**
     * Writing this field directly does not update the badge; setNotificationCount changes both the
     * field and the view.
     */
    public int                        notificationCountValue             = 0;

    /**
     * Filled by activateFeature(TITLE) and emptied by clearViews; showSearchBar and hideSearchBar
     * toggle exactly these views.
     */
    private HashSet<View>             viewToBeHiddenBySearchButton       = new HashSet<View>();
    private ArrayList<String>         navigationOptionListTitle          = new ArrayList<String>();
    private OptionListAdapter         adapter                            = new OptionListAdapter();
    /**
     * Index into navigationOptionListTitle of the row drawn with a selection indicator;
     * setSelectedOptionPosition only stores indexes inside the list.
     */
    private int                       selectedPosition                   = 0;
    LayoutInflater                    inflater;

    public TitleBar(final Context context) {
        super(context);
        init();
    }

    /**
     * init must run before readAttrs, because readAttrs changes the views that init looks up.
     */
    public TitleBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
        readAttrs(context, attrs);
    }

    public TitleBar(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        init();
        readAttrs(context, attrs);
    }

    /**
     * A null, empty or whitespace-only subtitle clears the text and uses GONE, so the subtitle
     * takes no space in the layout.
     */
    public void setSubTitleText(final String subtitleStr) {
        if (subtitleStr != null && subtitleStr.trim().length() != 0) {
            subTitle.setText(subtitleStr);
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setText("");
            subTitle.setVisibility(View.GONE);
        }
    }

    /**
     * -1 hides the icon; any other value is passed to setImageResource as a drawable id.
     */
    public void setStatusIconImage(final int statusImageResourceId) {
        if (statusImageResourceId == -1) {
            statusImage.setVisibility(View.GONE);
        } else {
            statusImage.setImageResource(statusImageResourceId);
            statusImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Resets the views that features can turn on, so each setFeatures call starts from the same
     * base; the badge becomes GONE here, but a later setNotificationCount with a count above zero
     * makes it visible again.
     */
    private void clearViews() {
        title.setVisibility(View.GONE);
        viewToBeHiddenBySearchButton.clear();
        notificationCount.setVisibility(View.GONE);
        searchText.setVisibility(View.GONE);
        extraMenuItems.setVisibility(View.GONE);
    }

    /**
     * Only TITLE and EXTRA_MENU_ITEMS change views here; every other feature falls to the default
     * branch and has no effect.
     */
    private void activateFeature(final Feature feature) {
        switch (feature) {
        case TITLE:
            title.setVisibility(View.VISIBLE);
            viewToBeHiddenBySearchButton.add(title);
            break;
        case EXTRA_MENU_ITEMS:
            extraMenuItems.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * Order does not matter and duplicates are harmless, since each feature only sets visibility
     * or adds the title to a set.
     */
    public void setFeatures(final Feature... featureList) {
        clearViews();
        for (int i = 0; i < featureList.length; i++) {
            final Feature feature = featureList[i];
            activateFeature(feature);
        }
    }

    public void setFeatures(final HashSet<Feature> featureSet) {
        clearViews();
        final Iterator<Feature> iterator = featureSet.iterator();
        while (iterator.hasNext()) {
            final Feature feature = iterator.next();
            activateFeature(feature);
        }
    }

    public void enableNotificationButton(boolean enable) {
    }

    /**
     * A null or blank title is ignored, so the previous text stays.
     */
    public void setTitle(final String titleString) {
        if (titleString != null && !titleString.trim().equals("")) {
            title.setText(titleString);
        }
    }

    /**
     * Re-applies the current index through the bounds check, which leaves the stored selection as
     * it was.
     */
    public void addOption(final String title) {
        this.navigationOptionListTitle.add(title);
        setSelectedOptionPosition(selectedPosition);
    }

    /**
     * With isSelected true, the new last index becomes the selection; for example, adding a third
     * title selects index 2.
     */
    public void addOption(final String title, final boolean isSelected) {
        this.navigationOptionListTitle.add(title);
        if (isSelected) {
            setSelectedOptionPosition(navigationOptionListTitle.size() - 1);
        }
    }

    /**
     * selectedPosition is checked against the list after titleList is appended, so it may point at
     * any old or new entry.
     */
    public void addOptions(
            final ArrayList<String> titleList,
            int selectedPosition) {
        this.navigationOptionListTitle.addAll(titleList);
        setSelectedOptionPosition(selectedPosition);
    }

    /**
     * The list is emptied first, so an index that does not fit the new list keeps the old
     * selectedPosition value.
     */
    public void addOptionsWithReset(
            final ArrayList<String> titleList,
            int selectedPosition) {
        this.navigationOptionListTitle.clear();
        this.navigationOptionListTitle.addAll(titleList);
        setSelectedOptionPosition(selectedPosition);
    }

    /**
     * Appends the titles without changing the selection; a null array adds nothing.
     */
    public void addOptions(final String[] titleList) {
        if (titleList != null) {
            for (final String title : titleList) {
                this.navigationOptionListTitle.add(title);
            }
        }
    }

    public void setOnSearchTextChangeEventListener(
            final OnSearchTextChangeEventListener onSearchTextChangeEventListener) {
        this.onSearchTextChangeEventListener = onSearchTextChangeEventListener;
    }

    public void clearOnSearchTextChangeEventListener() {
        onSearchTextChangeEventListener = null;
    }

    public void setOnSearchButtonClickedListener(
            final OnSearchClickEventListener searchButtonClickedListener) {
        this.searchButtonClickedListener = searchButtonClickedListener;
    }

    public void clearOnSearchButtonClickedListener() {
        searchButtonClickedListener = null;
    }

    public void setOnNavigationOptionSelectionListener(
            final OnNavigationOptionSelectionListener onNavigationOptionSelectionListener) {
        this.onNavigationOptionSelectionListener = onNavigationOptionSelectionListener;
    }

    public void clearOnNavigationOptionSelectionListener() {
        onNavigationOptionSelectionListener = null;
    }

    /**
     * Values below 0 or at or beyond the list size are dropped silently and the previous selection
     * stays.
     */
    public void setSelectedOptionPosition(final int selectedPosition) {
        if (selectedPosition > -1 && selectedPosition < navigationOptionListTitle.size()) {
            this.selectedPosition = selectedPosition;
        }
    }

    /**
     * indexOf gives the first matching title, or -1 when none matches; -1 fails the bounds check,
     * so an unknown title leaves the selection unchanged.
     */
    public void setSelectedOptionTitle(final String selectedTitle) {
        final int selectedPosition = navigationOptionListTitle.indexOf(selectedTitle);
        setSelectedOptionPosition(selectedPosition);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
     * which is what lets the findViewById calls below find them.
     */
    private void init() {
        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.title_bar_with_navigation, this, true);
        searchText = (EditText) findViewById(R.id.search_text);
        searchText.addTextChangedListener(watcher);
        notificationCount = (TextView) findViewById(R.id.notification_count);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.sub_title);
        statusImage = (ImageView) findViewById(R.id.statusImage);
        findViewById(R.id.titleLayout).setOnClickListener(this);
        extraMenuItems = (LinearLayout) findViewById(R.id.extra_menu_items);
        initNavigationDialog();
        // With the starting count of 0 this hides the badge as INVISIBLE, keeping its space in the
        // layout.
        setNotificationCount(notificationCountValue);
    }

    /**
     * Missing attributes leave the defaults: getString gives null, so the title is not touched,
     * and the feature mask falls back to -1.
     */
    private void readAttrs(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        final String titleStr = a.getString(R.styleable.TitleBar_title);
        if (titleStr != null) {
            setTitle(titleStr);
        }
        // Bit mask of Feature values
        final int features = a.getInt(R.styleable.TitleBar_feature, -1);
        // Only an explicit mask resets the views; without one, the layout's own visibility stays
        // and no view is registered for hiding by search.
        if (features != -1) {
            clearViews();
            final Feature title = Feature.TITLE;
            final Feature backButton = Feature.BACK_BUTTON;
            final Feature dropDownMenu = Feature.DROP_DOWN_MENU;
            final Feature search = Feature.SEARCH;
            final Feature notificationMenu = Feature.NOTIFICATION_MENU;
            final Feature extraMenuItems = Feature.EXTRA_MENU_ITEMS;

            // A feature is on when its bit is set in the mask; with features = 33, only the TITLE
            // and EXTRA_MENU_ITEMS tests pass.
            if ((title.value & features) == title.value) {
                activateFeature(title);
            }
            if ((backButton.value & features) == backButton.value) {
                activateFeature(backButton);
            }
            if ((dropDownMenu.value & features) == dropDownMenu.value) {
                activateFeature(dropDownMenu);
            }
            if ((search.value & features) == search.value) {
                activateFeature(search);
            }
            if ((notificationMenu.value & features) == notificationMenu.value) {
                activateFeature(notificationMenu);
            }
            if ((extraMenuItems.value & features) == extraMenuItems.value) {
                activateFeature(extraMenuItems);
            }
        }
        // The TypedArray is returned for reuse; it must not be read after this.
        a.recycle();
    }

    /**
     * Any count at or below zero hides the badge while still storing that count and its text.
     */
    public void setNotificationCount(int count) {
        this.notificationCountValue = count;
        notificationCount.setText(String.valueOf(count));
        if (count <= 0) {
            notificationCount.setVisibility(View.INVISIBLE);
        } else {
            notificationCount.setVisibility(View.VISIBLE);
        }

    }

    public void setNotificationButtonOnClickListener(
            final View.OnClickListener listener) {
    }

    /**
     * The adapter reads navigationOptionListTitle directly, so the list always shows the current
     * titles once it is redrawn.
     */
    private void initNavigationDialog() {

        navigationOptionList = new ListView(getContext());
        navigationOptionList.setOnItemClickListener(optionListItemClickListener);
        navigationOptionList.setAdapter(adapter);

    }

    @Override
    public void onClick(final View v) {
    }

    /**
     * The back press is forwarded only when the context is itself an Activity; for other contexts
     * nothing happens.
     */
    private void onBackButtonPressed() {
        if (Activity.class.isAssignableFrom(getContext().getClass())) {
            final Activity activity = (Activity) getContext();
            activity.onBackPressed();
        }
    }

    /**
     * Toggles the options dialog, and does nothing while there are no options.
     */
    private void onDropDownMenuPressed() {
        if (navigationOptionListTitle.size() != 0) {
            if (navigationOptionsDialog.isShowing()) {
                navigationOptionsDialog.dismiss();
            } else {
                navigationOptionsDialog.show();
            }
        }
    }

    /**
     * The text is cleared before the bar is hidden; setText runs the watcher, so a search-text
     * listener receives the empty text first.
     */
    private void onSearchButtonPressed() {
        if (isSearchBarVisible()) {
            searchText.setText("");
            setImeVisibility(false);
            hideSearchBar();
            if (searchButtonClickedListener != null)
                searchButtonClickedListener.onSearchButtonClicked(false);
        } else {
            setImeVisibility(true);
            showSearchBar();
            if (searchButtonClickedListener != null)
                searchButtonClickedListener.onSearchButtonClicked(true);

        }
    }

    /**
     * INVISIBLE keeps the hidden views' space, so the rest of the bar does not shift when the
     * search field appears.
     */
    public void showSearchBar() {
        final Iterator<View> viewsToBeHiddenIterator = viewToBeHiddenBySearchButton.iterator();
        while (viewsToBeHiddenIterator.hasNext()) {
            viewsToBeHiddenIterator.next().setVisibility(View.INVISIBLE);
        }
        searchText.setVisibility(View.VISIBLE);
    }

    /**
     * Every registered view is set VISIBLE again, whatever its visibility was before
     * showSearchBar.
     */
    public void hideSearchBar() {
        final Iterator<View> viewsToBeHiddenIterator = viewToBeHiddenBySearchButton.iterator();
        while (viewsToBeHiddenIterator.hasNext()) {
            viewsToBeHiddenIterator.next().setVisibility(View.VISIBLE);
        }
        searchText.setVisibility(View.GONE);

    }

    public void clearSearchText() {
        searchText.setText("");
    }

    /**
     * Search mode is judged only by the search field's visibility, so calling showSearchBar or
     * hideSearchBar directly also changes this result.
     */
    public boolean isSearchBarVisible() {
        return (searchText.getVisibility() == View.VISIBLE);
    }

    /**
     * Each call appends one more button at the end of the extra menu container, sized to its
     * content.
     */
    public void addExtraMenuIcon(
            final int menuDrawableResId,
            final View.OnClickListener listener) {

        final ImageButton image = new ImageButton(getContext());
        final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(layout);

        image.setOnClickListener(listener);
        image.setImageResource(menuDrawableResId);

        this.extraMenuItems.addView(image);
    }

    /**
     * Replaces any layout params the view already had with wrap-content LinearLayout params before
     * appending it.
     */
    public void addExtraMenuView(final View view) {
        final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layout);
        this.extraMenuItems.addView(view);
    }

    /**
     * Showing is posted so it runs after the pending view changes on the message queue; hiding
     * first removes any queued show, so a show requested just before cannot bring the keyboard
     * back.
     */
    private void setImeVisibility(final boolean visible) {
        if (visible) {
            post(mShowImeRunnable);
        } else {
            removeCallbacks(mShowImeRunnable);
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * Focus is requested before showSoftInput, since the input method is shown for the focused
     * search field.
     */
    private Runnable mShowImeRunnable = new Runnable() {
                                          @Override
                                          public void run() {
                                              searchText.requestFocus();
                                              final InputMethodManager imm = (InputMethodManager) getContext()
                                                      .getSystemService(Context.INPUT_METHOD_SERVICE);
                                              if (imm != null) {
                                                  imm.showSoftInput(searchText, 0);
                                              }
                                          }
                                      };

    private TextWatcher         watcher                  = new TextWatcher() {

                                                             @Override
                                                             public void onTextChanged(
                                                                     final CharSequence s,
                                                                     final int start,
                                                                     final int before,
                                                                     final int count) {
                                                             }

                                                             @Override
                                                             public void beforeTextChanged(
                                                                     final CharSequence s,
                                                                     final int start,
                                                                     final int count,
                                                                     final int after) {
                                                             }

                                                             // Forwards each completed edit of the search field
                                                             // to the listener, if one is set.
                                                             @Override
                                                             public void afterTextChanged(final Editable s) {
                                                                 if (onSearchTextChangeEventListener != null) {
                                                                     onSearchTextChangeEventListener
                                                                             .afterSearchTextChanged(s);
                                                                 }
                                                             }
                                                         };

    /**
     * After the listener is told the position and title, selectedPosition is updated and the
     * adapter is told the data changed, so the indicator moves to the tapped row.
     */
    private AdapterView.OnItemClickListener optionListItemClickListener = new AdapterView.OnItemClickListener() {

                                                                @Override
                                                                public void onItemClick(
                                                                        AdapterView<?> parent,
                                                                        View view,
                                                                        int position,
                                                                        long id) {
                                                                    if (onNavigationOptionSelectionListener != null) {
                                                                        onNavigationOptionSelectionListener
                                                                                .onOptionSelected(
                                                                                        position,
                                                                                        navigationOptionListTitle
                                                                                                .get(position));
                                                                    }
                                                                    selectedPosition = position;
                                                                    adapter.notifyDataSetChanged();
                                                                    navigationOptionsDialog
                                                                            .dismiss();
                                                                }
                                                            };

    /**
     * Backed by the outer option list and selectedPosition, so changes to either only show after
     * the list is redrawn.
     */
    private class OptionListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return navigationOptionListTitle.size();
        }

        @Override
        public Object getItem(int position) {
            return navigationOptionListTitle.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is simply its position.
            return position;
        }

        @Override
        public View getView(
                int position,
                View convertView,
                ViewGroup parent) {
            GroupListItemHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.title_bar_single_option, parent, false);
                viewHolder = new GroupListItemHolder();
                viewHolder.optionTitle = (TextView) convertView.findViewById(R.id.option_title);
                viewHolder.optionSelectionIndicator = (ImageView) convertView
                        .findViewById(R.id.option_selection_indicator);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TitleBar.GroupListItemHolder) convertView.getTag();
            }
            String title = navigationOptionListTitle.get(position);
            // Only the first character is upper-cased for display, for example "home" is shown as
            // "Home"; the stored title is not changed.
            viewHolder.optionTitle.setText(title.substring(0, 1).toUpperCase() + title.substring(1));
            // Exactly one row, the one at selectedPosition, shows the indicator; the others use
            // GONE so recycled rows do not keep an old indicator.
            if (position == selectedPosition) {
                viewHolder.optionSelectionIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.optionSelectionIndicator.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

}
