/*
 * Builds and drives a navigation drawer on top of NavDrawerController. The drawer has a tree of
 * NavItems, a list header with level progress and sign-in and sync controls, and a footer with
 * social buttons plus either a promo area or a rate banner. populateRoot creates the items and
 * records each in buttons, so findItem can map an item id back to its item; createView then binds
 * each row by that id. Header and footer views carry integer tags, which onMenuClick turns into
 * NavItems for scheduleItemSelection. Drawer open and close, reselection and return actions call
 * refreshStatus and switch the stats, promo and banner visibility by the current item's id.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvotix.base.R;

import java.lang.ref.WeakReference;

public class NavigationMenu extends NavDrawerController {

    // Layout, views and other references
    static private WeakReference<View> headerViewRef = null;
    private View promoContainer = null;
    private View statsContainer = null;
    private View statsDivider = null;
    private TextView bottomLabel = null;

    private TextView accountNameText = null;
    /**
     * Points to the icon of the most recently bound sync row, so updateAnimatedIcon can change it
     * without rebinding. The reference is weak, so recycled rows are not held.
     */
    private WeakReference<ImageView> animatedIconRef = null;

    private ImageView levelIcon = null;
    private TextView countLabel = null;

    private ProgressBar progressBar = null;
    private ImageView backgroundImage = null;
    private ImageView bannerIcon = null;

    private View signInButton = null;
    private TextView signInText = null;
    private TextView statusText = null;
    private ImageView signInIcon = null;
    private ImageView syncIcon = null;
    private View syncRow = null;
    private ImageView spinnerIcon = null;
    private View accountRow = null;

    private View rateBanner = null;
    /**
     * Maps each item id to its NavItem. It is filled in populateRoot, and findItem reads only from
     * it.
     */
    private SparseArray<NavItem> buttons;

    public NavigationMenu(Context context, NavDrawerListener listener) {
      super(context, listener);
    }

    /**
     * Assemble the navigation menu hierarchy.
     */
    @Override
    protected void populateRoot(NavItem root) {
      buttons = new SparseArray<>();
      // The difficulty selects the level item's title and icon. getBarIcon indexes a four-entry
      // array, so the value must lie in 0..3; 0 gives icon id 0 and an empty title.
      int nLevel = AppGlobal.requireInstance().getSettings().getDifficulty();
      NavItem levelItem = addItemByText(18, getLevelTitle(nLevel),
        getBarIcon(nLevel, true), root);
      // The level submenu opens with a back item (33, INM_RETURN), followed by levels 19, 20 and
      // 21 with separators between them. INM_STAY keeps the drawer open.
      addItemByResType(33, 2131624203,
        2131165546, NavItem.ItemType.IT_BACK, levelItem).setAction(NavItem.ItemAction.INM_RETURN);
      addItemByRes(19, 2131624444, getBarIcon(1, true), levelItem)
        .setAction(NavItem.ItemAction.INM_STAY);
      dismissItem(levelItem);
      // The warning counts in these labels are read once here, when the tree is built.
      addItemByText(20, buildSecondLabel(), getBarIcon(2, true), levelItem)
        .setAction(NavItem.ItemAction.INM_STAY);
      dismissItem(levelItem);
      addItemByText(21, buildFirstLabel(), getBarIcon(3, true), levelItem)
        .setAction(NavItem.ItemAction.INM_STAY);

      // Item 2 and its separator exist only in the P_GOOGLE flavor.
      if (BuildFlavor.flavorType == BuildFlavor.FlavorType.P_GOOGLE) {
        dismissItem(root);
        addItemByRes(2, 2131624205, 2131165575, root)
          .setAction(NavItem.ItemAction.INM_STAY);
      }

      dismissItem(root);
      addItemByRes(37, 2131624204, 2131165587, root).setAction(NavItem.ItemAction.INM_STAY);

      dismissItem(root);
      addItemByRes(1, 2131624197, 2131165583, root)
        .setAction(NavItem.ItemAction.INM_STAY);

      dismissItem(root);
      addItemByRes(32, 2131624200, 2131165588, root)
        .setAction(NavItem.ItemAction.INM_STAY);

      dismissItem(root);
      // Settings (17) is a parent whose submenu, like the level one, starts with its own back
      // item, 34.
      NavItem settingsItem = addItemByRes(17, 2131624201,
        2131165551, root);
      addItemByResType(34, 2131624201,
        2131165546, NavItem.ItemType.IT_BACK, settingsItem).setAction(NavItem.ItemAction.INM_RETURN);
      addItemByRes(4, 2131624194, 2131165595, settingsItem)
        .setAction(NavItem.ItemAction.INM_STAY);
      dismissItem(settingsItem);
      addItemByRes(3, 2131624195, 2131165578, settingsItem)
        .setAction(NavItem.ItemAction.INM_STAY);
      dismissItem(settingsItem);
      addItemByRes(40, 2131624198, 2131165577, settingsItem)
        .setAction(NavItem.ItemAction.INM_STAY);
      dismissItem(settingsItem);
      addItemByRes(12, 2131624192, 2131165544, settingsItem)
        .setAction(NavItem.ItemAction.INM_STAY);
    }

    @Override
    public void attachDrawer(DrawerLayout layout) {
      super.attachDrawer(layout);
      promoContainer = layout.findViewById(R.id.promoContainer);
      try {
        // The rate banner is wired only when FeatureFlags.enabledFlag is set; otherwise its
        // container is hidden. A missing view inside the try skips the rest of this block but not
        // the rest of attachDrawer.
        if (FeatureFlags.enabledFlag) {
          rateBanner = layout.findViewById(R.id.notificationsContainer);
          rateBanner.setVisibility(View.VISIBLE);
          ((TextView) layout.findViewById(R.id.notificationLabel)).setText(getContext().getString(2131624247));
          rateBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              AppUtils.openStorePage(getContext());
            }
          });
        } else {
          layout.findViewById(R.id.notificationsContainer).setVisibility(View.GONE);
        }
      }
      catch (Exception ignored) {
      }

      View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onMenuClick(v);
        }
      };
      // Footer buttons carry tags 7, 8, 9 and 6, which onMenuClick forwards unchanged with
      // INM_STAY.
      ImageView imageView = (ImageView) layout.findViewById(R.id.btnSmile);
      imageView.setTag(7);
      imageView.setOnClickListener(clickListener);

      imageView = (ImageView) layout.findViewById(R.id.btnBlogger);
      imageView.setTag(8);
      imageView.setOnClickListener(clickListener);

      imageView = (ImageView) layout.findViewById(R.id.btnPencil);
      imageView.setTag(9);
      imageView.setOnClickListener(clickListener);

      imageView = (ImageView) layout.findViewById(R.id.btnFacebook);
      imageView.setTag(6);
      imageView.setOnClickListener(clickListener);

      bottomLabel = (TextView) layout.findViewById(R.id.notificationText);
      bottomLabel.setText(getString2(2131624193));
    }

    private void onMenuClick(View view) {
      String sLabel = null;
      NavItem arg = null;

      // The tag must be an Integer. Every view this class wires to onMenuClick sets one.
      int nEvent = (int) view.getTag();

      switch (nEvent) {
        // Tag 38 comes from the sync spinner. Without a network it sends event 39 and starts no
        // animation. With a network it starts the spinner and sends 38.
        case 38:
          if (!ReachabilityChecker.isNetworkAvailable(getContext())) {
            arg = new NavItem(39, sLabel, 0);
            arg.setAction(NavItem.ItemAction.INM_STAY);
          } else {
            startSyncAnimation();
            arg = new NavItem(38, sLabel, 0);
            arg.setAction(NavItem.ItemAction.INM_STAY);
          }
          break;

        case 6:
        case 7:
        case 8:
        case 9:
          arg = new NavItem(nEvent, sLabel, 0);
          arg.setAction(NavItem.ItemAction.INM_STAY);
          break;

        // Tag 35, shared by the sign-in and account views, is sent as event 30.
        case 35:
          arg = new NavItem(30, sLabel, 0);
          arg.setAction(NavItem.ItemAction.INM_STAY);
          break;

        // Any other tag, such as 31 from syncIcon, is forwarded as-is and closes the drawer.
        default:
          arg = new NavItem(nEvent, sLabel, 0);
          arg.setAction(NavItem.ItemAction.INM_CLOSE);
      }
      // This goes through the override below, so event 11 toggles the cloud setting instead of
      // being selected.
      scheduleItemSelection(arg, view);
    }

    public View getStatsContainer() {
      return statsContainer;
    }

    private void showStats() {
      if (statsContainer != null && statsDivider != null) {
        statsContainer.setVisibility(View.VISIBLE);
        statsDivider.setVisibility(View.VISIBLE);
      }
    }

    private void hideStats() {
      if (statsContainer != null && statsDivider != null) {
        statsContainer.setVisibility(View.GONE);
        statsDivider.setVisibility(View.GONE);
      }
    }

    private void showPromo() {
      // The promo and the rate banner use the same footer area. Each show method hides the other,
      // so the two are not visible together after either call.
      hideRateBanner();

      if (promoContainer != null) {
        promoContainer.setVisibility(View.VISIBLE);
      }

      if (bottomLabel != null) {
        bottomLabel.setText(getString2(2131624193));
      }
    }

    private void showRateBanner() {
      // Without the flag, the banner stays as attachDrawer left it, and the promo is not hidden
      // either.
      if (FeatureFlags.enabledFlag) {
        hidePromo();
        if (rateBanner != null) {
          rateBanner.setVisibility(View.VISIBLE);
        }
      }
    }

    private void hideRateBanner() {
      if (FeatureFlags.enabledFlag) {
        if (rateBanner != null) {
          rateBanner.setVisibility(View.GONE);
        }
      }
    }

    private void hidePromo() {
      if (promoContainer != null) {
        promoContainer.setVisibility(View.GONE);
      }
    }

    @Override
    public void setupListView(ListView listView) {
      // Set drawer header settings
      listView.setAdapter(null);

      // If the list view doesn't have a header yet, add it
      if (listView.getHeaderViewsCount() == 0) {
        View headerView = LayoutInflater.from(listView.getContext()).inflate(2131361928, listView, false);
        listView.addHeaderView(headerView, null, false);
        headerViewRef = new WeakReference<>(headerView);
      }

      // If the wrapper is initialized
      if (headerViewRef != null && headerViewRef.get() != null) {
        View wrapper = headerViewRef.get();
        countLabel = (TextView) wrapper.findViewById(R.id.countLabel);
        levelIcon = (ImageView) wrapper.findViewById(R.id.levelIcon);
        progressBar = (ProgressBar) wrapper.findViewById(R.id.levelProgressBar);
        backgroundImage = (ImageView) wrapper.findViewById(R.id.bgImage);
        bannerIcon = (ImageView) wrapper.findViewById(R.id.bannerIcon);
        statsContainer = wrapper.findViewById(R.id.statsContainer);
        statsDivider = wrapper.findViewById(R.id.dividerNavDrawer);

        Point screenSize = AppUtils.getScreenSize(getContext());
        // The background is decoded at a sample size suited to the screen to limit memory use;
        // release() detaches it again.
        Bitmap decodedSmallBitmap = BitmapUtils.decodeSampledResource(
          getContext(), 2131165636, screenSize, false);
        backgroundImage.setImageBitmap(decodedSmallBitmap);

        signInText = (TextView) wrapper.findViewById(R.id.btnAccount);
        statusText = (TextView) wrapper.findViewById(R.id.lblAccount);
        accountNameText = (TextView) wrapper.findViewById(R.id.lblGoogleAccount);
        signInButton = wrapper.findViewById(R.id.rowSignIn);
        accountRow = wrapper.findViewById(R.id.rowAccount);
        signInIcon = (ImageView) wrapper.findViewById(R.id.signInIcon);
        syncIcon = (ImageView) wrapper.findViewById(R.id.syncIcon);
        syncRow = wrapper.findViewById(R.id.rowSync);
        spinnerIcon = (ImageView) wrapper.findViewById(R.id.syncSpinner);

        View.OnClickListener clickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onMenuClick(v);
          }
        };

        // Most account views share tag 35. syncIcon sends 31, and spinnerIcon sends 38, which
        // triggers the network check in onMenuClick.
        signInText.setTag(35);
        signInText.setOnClickListener(clickListener);

        statusText.setTag(35);
        statusText.setOnClickListener(clickListener);

        signInIcon.setTag(35);
        signInIcon.setOnClickListener(clickListener);

        syncIcon.setTag(31);
        syncIcon.setOnClickListener(clickListener);

        accountNameText.setTag(35);
        accountNameText.setOnClickListener(clickListener);

        syncRow.setTag(35);
        syncRow.setOnClickListener(clickListener);

        spinnerIcon.setTag(38);
        spinnerIcon.setOnClickListener(clickListener);

        updateSignInState(AppGlobal.requireInstance().getSavedGames().getStatus());
      }
      super.setupListView(listView);
      refreshStatus();

      // Position 17 is the settings item. If setup lands on that page, the promo is shown as
      // onItemReselected would show it.
      if (adapter.getCurrent().position == 17) {
        showPromo();
      }
    }

    public void updateSignInState(SavedGamesManager.GpsStatus status) {
      // signInText is set only when the header was bound, so this guard covers all the header
      // views used below.
      if (signInText == null) {
        return;
      }

      // Unavailable hides all account controls. Signing in and signed in show the account row,
      // status text and sync controls. Signed out shows only the sign-in button. INVISIBLE keeps a
      // view's space in the layout, while GONE removes it.
      switch (status) {
        case GPS_UNAVAILABLE:
          // Display nothing. Game services are not available.
          signInButton.setVisibility(View.INVISIBLE);
          syncRow.setVisibility(View.GONE);
          accountRow.setVisibility(View.GONE);
          syncIcon.setVisibility(View.INVISIBLE);
          spinnerIcon.setVisibility(View.GONE);
          break;

        case GPS_SIGNING_IN:
        case GPS_SIGNED_IN: {
          // Display the sign-out text and sync button.
          signInButton.setVisibility(View.INVISIBLE);
          accountRow.setVisibility(View.VISIBLE);
          statusText.setText(2131624180);
          syncRow.setVisibility(View.VISIBLE);

          String playerId = AppGlobal.requireInstance().getSavedGames().getPlayerId();
          // The account name is replaced only when the id is non-empty; otherwise the previous
          // text stays.
          if (!playerId.isEmpty()) {
            accountNameText.setText(playerId);
          }

          syncIcon.setVisibility(View.VISIBLE);
          spinnerIcon.setVisibility(View.VISIBLE);
          break;
        }
        // There is no default case, so any other status leaves the views as they were.
        case GPS_SIGNED_OUT:
          // Display the sign-in button
          signInButton.setVisibility(View.VISIBLE);
          signInText.setText(2131624179);
          syncRow.setVisibility(View.GONE);
          accountRow.setVisibility(View.GONE);
          syncIcon.setVisibility(View.INVISIBLE);
          spinnerIcon.setVisibility(View.GONE);
      }
    }

    private void startSyncAnimation() {
      // Start the animation
      if (spinnerIcon != null) {
        spinnerIcon.clearAnimation();
        spinnerIcon.setBackgroundResource(2131165687);
        // The background set just above must be a frame animation for this cast to hold.
        AnimationDrawable frameAnimation = (AnimationDrawable) spinnerIcon.getBackground();
        if (frameAnimation != null) {
          frameAnimation.start();
        }
      }
    }

    public void updateAnimatedIcon(int nPendingCount) {
      if (animatedIconRef == null || animatedIconRef.get() == null) {
        return;
      }

      // Uses the same rule as bindSyncItem: a positive pending count shows the animated drawable,
      // and zero or less shows the static icon.
      if (nPendingCount > 0) {
        // Add animation to the icon
        animatedIconRef.get().setImageResource(2131165859);
        AnimationDrawable frameAnimation = (AnimationDrawable) animatedIconRef.get().getDrawable();
        frameAnimation.start();
      } else {
        // Remove the animation
        animatedIconRef.get().setImageResource(2131165588);
      }
    }

    @Override
    public void resetListView(ListView listView) {
      super.resetListView(listView);
      refreshStatus();
    }

    /**
     * Activate the specific game item representing the current level.
     */
    public void activateDefaultItem() {
      // rootItem is null until populateRoot has run.
      if (rootItem == null) {
        return;
      }

      // Item 18 is the level entry. Pushing it opens the level submenu as the current page.
      NavItem top = rootItem.findChildByPosition(18);
      if (top != null && adapter != null) {
        adapter.pushLevel(top);
      }
    }

    public boolean hasPrimaryItem() {
      // Reports whether the adapter can find item 19, the first entry of the level submenu.
      return adapter != null && adapter.findById(19) != null;
    }

    @Override
    public void release() {
      super.release();
      if (backgroundImage != null) {
        backgroundImage.setImageBitmap(null);
      }
    }

    private void refreshStatus() {
      // Show standards stats; other pages hide them and skip the refresh
      if (adapter != null) {
        // Stats show only on the root page (0) and the level page (18). Other pages hide them and
        // return early, skipping the score and sign-in refresh. With no adapter, both steps run.
        int id = adapter.getCurrent().position;
        if (id == 0 || id == 18) {
          showStats();
        } else {
          hideStats();
          return;
        }
      }

      if (progressBar != null) {
        int mpCurrentLevel = AppGlobal.requireInstance().getSettings().getDifficulty();
        int mpCurrentScore = AppGlobal.requireInstance().getScoreTracker().getCount(mpCurrentLevel);
        // For a score of 12 the label reads "12", and the bar shows 12 out of
        // GameTypes.gameTypeStride.
        countLabel.setText(String.format(AppUtils.currentLocale(), "%d", mpCurrentScore));
        progressBar.setMax(GameTypes.gameTypeStride);
        progressBar.setProgress(mpCurrentScore);
        levelIcon.setImageResource(getLevelIcon(mpCurrentLevel));
      }

      updateSignInState(AppGlobal.requireInstance().getSavedGames().getStatus());
    }

    @Override
    protected void onItemReselected(NavItem item) {
      super.onItemReselected(item);
      // Applies the same 0/18 stats rule as refreshStatus. On other pages the promo shows only for
      // settings (17).
      if (item.position == 0 || item.position == 18) {
        showStats();
      } else {
        hideStats();

        if (item.position == 17) {
          showPromo();
        } else {
          hidePromo();
        }
      }

      // The banner is hidden on every page except the root, where it is left as it was.
      if (item.position != 0) {
        hideRateBanner();
      }
    }

    @Override
    public void onDrawerClosed(View view) {
      super.onDrawerClosed(view);
      refreshStatus();
      hidePromo();
      // After closing, the promo is hidden and the banner shown (when the flag is set), ready for
      // the next time the drawer opens.
      showRateBanner();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
      super.onDrawerOpened(drawerView);
      refreshStatus();
      hidePromo();
    }

    @Override
    protected void selectItem(int itemPosition, NavItem item) {
      super.selectItem(itemPosition, item);
      // After a back item returns to the parent page, stats and promo are refreshed for that page.
      if (item.action == NavItem.ItemAction.INM_RETURN) {
        refreshStatus();
        hidePromo();
      }
    }

    private String buildFirstLabel() {
        String label = getContext().getString(2131624442);
        int nWarning = AppGlobal.requireInstance().getSettings().getLevel3Count();
        // A count suffix is added only when counts are neither hidden nor disabled and are
        // positive. For example, a count of 3 appends a space and the template formatted with 3.
        if (!AppGlobal.requireInstance().getSettings().isCountHidden() &&
            !AppGlobal.requireInstance().getSettings().isCountDisabled() &&
            nWarning > 0) {
          String template = getContext().getString(2131624084);
          label = label + ' ' + String.format(template, nWarning);
        }
        return label;
    }

    private String buildSecondLabel() {
        String label = getContext().getString(2131624446);
        int nWarning = AppGlobal.requireInstance().getSettings().getLevel2Count();
        // Unlike the first label, this one also respects the separate level-2 hide setting.
        if (!AppGlobal.requireInstance().getSettings().isCountHidden() &&
            !AppGlobal.requireInstance().getSettings().isCountDisabled() &&
            !AppGlobal.requireInstance().getSettings().isLevel2CountHidden() &&
            nWarning > 0) {
          String template = getContext().getString(2131624084);
          label = label + ' ' + String.format(template, nWarning);
        }
        return label;
    }

    private static int getBarIcon(int level, boolean isActive) {
      int[] activeMap = {
        0,
        2131165552,
        2131165563,
        2131165549,
      };

      int[] inactiveMap = {
        0,
        2131165553,
        2131165564,
        2131165550,
      };

      // The level (1..3) is the index; index 0 gives resource 0. isActive chooses between the two
      // maps.
      return isActive ? activeMap[level] : inactiveMap[level];
    }

    private static String formatLevelProgress(int level) {
      int score = AppGlobal.requireInstance().getScoreTracker().getCount(level);
      // Gives text like "12 / " plus GameTypes.gameTypeStride.
      String progress  = Integer.toString(score) + " / ";
      return progress + Integer.toString(GameTypes.gameTypeStride);
    }

    private static int getLevelIcon(int level) {
      int[] realmap = {
        0,
        2131165635,
        2131165637,
        2131165634,
      };
      return realmap[level];
    }

    private String getLevelTitle(int level)  {
      int resget = 0;
      // Levels 1..3 give a prefix string plus the level's name. Any other level gives an empty
      // title.
      switch (level)
      {
        case 1:
          resget = 2131624444;
          break;

        case 2:
          resget = 2131624446;
          break;

        case 3:
          resget = 2131624442;
          break;

        default:
          return "";
      }

      return getString2(2131624202) + ' ' + getString2(resget);
    }

    private NavItem addItemByRes(int nId, int nTitleRes, int nIconRes, NavItem parent) {
      return addItemByText(nId, getString2(nTitleRes), nIconRes, parent);
    }

    private NavItem addItemByResType(int nId, int nTitleRes, int nIconRes, NavItem.ItemType nType, NavItem parent) {
      return addItemByTextType(nId, getString2(nTitleRes), nIconRes, nType, parent);
    }

    private NavItem addItemByText(int nId, String title, int nIconRes, NavItem parent) {
      return addItemByTextType(nId, title, nIconRes, NavItem.ItemType.IT_DEFAULT, parent);
    }

    private NavItem addItemByTextType(int nId, String title, int nIconRes, NavItem.ItemType nType, NavItem parent) {
      // Every item is recorded under its id so findItem can resolve it later. SparseArray keeps
      // one value per key, so a repeated id would replace the earlier entry.
      NavItem item = parent.addItem(nId, title, nIconRes, nType, null);
      buttons.append(nId, item);
      return item;
    }

    private void dismissItem(NavItem item) {
      // Adds a separator to the parent, so it falls between the children added before and after
      // the call.
      item.addSeparator();
    }

    @Override
    protected NavItem findItem(int itemPos) {
      // The argument is an item id, not a list index. Ids never added to buttons give null.
      return buttons.get(itemPos);
    }

    @Override
    protected void scheduleItemSelection(NavItem item, final View view) {
      // Event 11 flips the cloud setting and rebinds its row in place, without passing the
      // selection to the superclass.
      if (item.position == 11) {

        // Toggle the switch state
        boolean newState = !AppGlobal.requireInstance().getSettings().isCloudEnabled();
        AppGlobal.requireInstance().getSettings().setCloudEnabled(newState);
        bindAccountToggle(view);
      } else {
        super.scheduleItemSelection(item, view);
        // Returning through either back item (33 or 34) shows the rate banner again.
        if (item.position == 33 ||
            item.position == 34) {
          showRateBanner();
        }
      }
    }

    @Override
    public View createView(int nPosition, View convertView, ViewGroup parent, NavItem.ItemType nType) {
      View view = super.createView(nPosition, convertView, parent, nType);
      // The hint and the lock are hidden first because rows are recycled; only the unlock rows show
      // them again.
      bindHint(view, View.GONE, -1);
      // Rows are recycled, so the overlay is hidden on default rows; bindUnlockItem shows it again
      // only for locked levels.
      if (view != null && nType == NavItem.ItemType.IT_DEFAULT) {
        view.findViewById(R.id.navOverlay).setVisibility(View.GONE);
      }
      int mpCurrentLevel = AppGlobal.requireInstance().getSettings().getDifficulty();

      // The switch runs on the item id. Ids not listed keep the superclass binding.
      switch (nPosition) {
        case 13:
          // Item 13 shows the current level's progress without emphasis. Items 14 to 16 each show
          // one level, emphasized when it is the current level.
          bindLevelItem(view, mpCurrentLevel, false);
          break;

        case 14:
          bindLevelItem(view, 1, mpCurrentLevel == 1);
          break;

        case 15:
          bindLevelItem(view, 2, mpCurrentLevel == 2);
          break;

        case 16:
          bindLevelItem(view, 3, mpCurrentLevel == 3);
          break;

        case 11:
          bindAccountToggle(view);
          break;

        case 33:
        case 34:
          bindItem(nPosition, view);
          break;

        case 18:
          bindHeader(view, mpCurrentLevel);
          break;

        case 19:
          bindUnlockItem(view, mpCurrentLevel == 1, 1);
          break;

        case 20:
          bindUnlockItem(view, mpCurrentLevel == 2, 2);
          break;

        case 21:
          bindUnlockItem(view, mpCurrentLevel == 3, 3);
          break;

        case 32:
          bindSyncItem(view);
          break;
      }

      return view;
    }

    private void bindAccountToggle(View view) {
      // The switch is set from the stored setting, so after a toggle it shows the new state.
      boolean accountEnabled = AppGlobal.requireInstance().getSettings().isCloudEnabled();
      ImageView statusImage = (ImageView) view.findViewById(R.id.navIcon);
      SwitchCompat enableBtn = (SwitchCompat) view.findViewById(R.id.btnEnable);
      TextView enableLabel = (TextView) view.findViewById(R.id.navText);
      statusImage.setImageResource(2131165584);
      enableBtn.setChecked(accountEnabled);
      enableLabel.setText(findItem(11).title);
    }

    private void bindItem(int itemId, View view) {
      ImageView statusImage = (ImageView) view.findViewById(R.id.navIcon);
      TextView title = (TextView) view.findViewById(R.id.navText);
      NavItem item = findItem(itemId);
      statusImage.setImageResource(item.iconRes);
      title.setText(item.title);
    }

    private void bindSyncItem(View view) {
      ImageView statusImage = (ImageView) view.findViewById(R.id.navIcon);
      TextView title = (TextView) view.findViewById(R.id.navText);
      NavItem item = findItem(32);

      title.setText(item.title);

      int nPendingCount = AppGlobal.requireInstance().getColorManager().getPendingCount();
      if (nPendingCount > 0) {
        // Add animation to the icon
        statusImage.setImageResource(2131165859);
        AnimationDrawable frameAnimation = (AnimationDrawable) statusImage.getDrawable();
        frameAnimation.start();
      } else {
        // Remove the animation
        statusImage.setImageResource(2131165588);
      }
      // Replaced on every bind, so updateAnimatedIcon only affects the most recently bound sync
      // row.
      animatedIconRef = new WeakReference<>(statusImage);
    }

    private void bindLevelItem(View view, int level, boolean emphasize) {
      TextView title = (TextView) view.findViewById(R.id.navText);
      title.setText(formatLevelProgress(level));

      // Apply level selected color
      int applyColor = emphasize ? 2131034276 : 2131034277;
      title.setTextColor(AppUtils.getColorCompat(getContext(), applyColor));

      // Update the image
      ImageView statusImage = (ImageView) view.findViewById(R.id.navIcon);
      statusImage.setImageResource(getBarIcon(level, true));
    }

    private void bindHeader(View view, int level) {
      TextView title = (TextView) view.findViewById(R.id.navText);
      title.setText(getLevelTitle(level));
    }

    private void bindUnlockItem(View view, boolean emphasize, int level) {
      // Levels up to nHighestLevel count as unlocked. For example, with a value of 2, levels 1 and
      // 2 get active icons, while level 3 gets the inactive icon and the lock overlay.
      int nHighestLevel = AppGlobal.requireInstance().getScoreTracker().getAdLevel();
      TextView title = (TextView) view.findViewById(R.id.navText);
      ImageView statusImage = (ImageView) view.findViewById(R.id.navIcon);

      // Apply level selected color
      int applyColor = emphasize ? 2131034276 : 2131034277;
      title.setTextColor(AppUtils.getColorCompat(getContext(), applyColor));

      // Update the image
      statusImage.setImageResource(getBarIcon(level, level <= nHighestLevel));

      // If this level is locked, add a lock drawable
      if (level > nHighestLevel) {
        // Lets apply an overlay
        ImageView lockImage = (ImageView) view.findViewById(R.id.navOverlay);
        lockImage.setImageResource(2131165735);
        lockImage.setVisibility(View.VISIBLE);
      }

      // Every level row shows its hint, whether locked or not.
      bindHint(view, View.VISIBLE, level);
    }

    private void bindHint(View view, int visibility, int level) {
      if (view == null) {
        return;
      }

      // Any exception while binding the hint is ignored so row creation can go on.
      try {
        TextView hintLabel = (TextView) view.findViewById(R.id.navHint);
        if (hintLabel == null) {
          return;
        }

        hintLabel.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
          String hint = null;
          // Levels 1 to 3 each have their own hint. Other levels leave the label's existing text.
          switch (level) {
            case 1:
              hint = getString2(2131624188);
              break;

            case 2:
              hint = getString2(2131624189);
              break;

            case 3:
              hint = getString2(2131624187);
              break;
          }

          if (hint != null) {
            hintLabel.setText(hint);
          }
        }
      } catch (Exception ignored) {
      }
    }
  }
