/*
 * Posted by AbstractActivity.showToolbar to rebuild the toolbar. It clears the container and
 * inflates a layout chosen by gameId and gameType. It then wires the title, skip, back, menu and
 * info controls, and slides the new toolbar down after its first layout pass. It writes
 * toolbarView, titleView and progress directly on the activity, and it ends by re-applying a
 * progress value to the bars.
 */
package com.norvotix.activities.baseGames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvotix.italian.R;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import dialogs.InfoDialog;

import events.GameEvent;

import helpers.NavigationEvent;
import helpers.ViewClickHandler;

import models.KeyEventMessage;

public class ToolbarUpdater implements Runnable
{
    private final AbstractActivity activity;
    private final int gameId;
    private final String title;
    private final int appId;
    private final boolean needAnimate;

    public ToolbarUpdater(AbstractActivity activity, int gameId, String title, int appId, boolean needAnimate) {
        this.activity = activity;
        this.gameId = gameId;
        this.title = title;
        this.appId = appId;
        this.needAnimate = needAnimate;
    }

    @Override
    public void run() {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {

            // The old toolbar is removed before inflating, so the container holds only the new
            // layout, or nothing for gameId 34.
            activity.toolbarContainer.removeAllViewsInLayout();

            if (gameId == 100 || activity.gameType == 11) {

                // Because inflate is called with attachToRoot set to true, it returns the
                // container, not the inflated child. toolbarView therefore points at
                // toolbarContainer, and later lookups search the new children.
                activity.toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_start_games_fragments, activity.toolbarContainer, true);
                activity.toolbarView.invalidate();

                // Layouts that reset progress to 0 make the closing setProgressAnimated call jump
                // the bar to empty.
                activity.progress = 0;

            } else {

                String amsg = "show toolbar: " + gameId + " " + title;

                switch (gameId) {
                    case 10:
                        activity.toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_choose_rule_subtopic_layout, activity.toolbarContainer, true);
                        activity.toolbarView.invalidate();
                        break;
                    case 23:
                        activity.toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_choose_game_layout, activity.toolbarContainer, true);
                        activity.toolbarView.invalidate();
                        break;
                    case 27:
                        activity.toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_end_game_levels, activity.toolbarContainer, true);
                        activity.toolbarView.invalidate();

                        if (activity.toolbarView != null) {

                            RelativeLayout skipBtn = activity.toolbarView.findViewById(R.id.skipBtn);

                            new ViewClickHandler(skipBtn, true).setClickCallback(new ViewClickHandler.ClickCallback() {
                                @Override
                                public boolean onClick(View v) {
                                    // The skip click posts the activity's gameId as it is at click
                                    // time, not the gameId captured here.
                                    EventBus.getDefault().post(new KeyEventMessage(activity.gameId, 4));
                                    return false;
                                }
                            });
                        }

                        // Only this case and the default refresh the earnings counter.
                        activity.refreshEarnings(appId, gameId, false);
                        break;
                    case 24:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 35:
                        // gameType 13 selects the challenge variant of this layout, and that
                        // variant's info button is hidden.
                        activity.toolbarView = (LinearLayout) inflater.inflate(activity.gameType == 13 ? R.layout.toolbar_for_end_game_challenge : R.layout.toolbar_for_end_game_wp, activity.toolbarContainer, true);
                        activity.toolbarView.invalidate();
                        activity.progress = 0;

                        if (activity.gameType == 13) {
                            View infoBtn = activity.toolbarView.findViewById(R.id.infoBtn);

                            if (infoBtn != null) infoBtn.setVisibility(View.INVISIBLE);
                        }

                        break;
                    case 109:
                    case 117:
                        activity.toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_end_game_abc, activity.toolbarContainer, true);
                        activity.toolbarView.invalidate();
                        activity.progress = 0;
                        break;
                    case 34:
                        // Nothing is inflated here, so the button lookups below find nothing in
                        // the emptied container, and this id is also excluded from the slide-down.
                        activity.toolbarContainer.removeAllViewsInLayout();
                        break;
                    case 36:
                        activity.toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_challenge, activity.toolbarContainer, true);
                        activity.toolbarView.invalidate();
                        activity.progress = 0;
                        break;
                    default:
                        activity.toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_games_fragments, activity.toolbarContainer, true);
                        activity.toolbarView.invalidate();
                        activity.refreshEarnings(appId, gameId, false);
                        break;
                }
            }
        }

        if (activity.toolbarView != null && activity.toolbarContainer != null) {
            activity.titleView = activity.toolbarView.findViewById(R.id.title_txt);

            if (activity.titleView != null) {
                // When posted by showToolbar, lastTitle already equals title, so this normally
                // sets the text without animation.
                boolean needAnimateFinal = (title != null) && (activity.lastTitle != null) && !activity.lastTitle.equalsIgnoreCase(title);
                activity.setTitleText(title, needAnimateFinal);
            }

            // For gameType 11, every toolbar except gameId 100's shows the placement skip button,
            // which posts NavigationEvent(1).
            if (activity.gameType == 11 && gameId != 100) {
                View skipBtn = activity.toolbarView.findViewById(R.id.placement_skip_button);

                if (skipBtn != null) {

                    skipBtn.setVisibility(View.VISIBLE);

                    new ViewClickHandler(skipBtn, true).setClickCallback(new ViewClickHandler.ClickCallback() {
                        @Override
                        public boolean onClick(View v) {
                            EventBus.getDefault().post(new NavigationEvent(1));
                            return false;
                        }
                    });
                }
            }

            // The slide-down needs the measured height, so it waits for the next layout pass. The
            // listener removes itself so it runs only once.
            activity.toolbarContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    activity.toolbarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The container slides from minus its height to its normal place in 260 ms,
                    // matching the slide-up in showToolbar.
                    if (needAnimate && gameId != 34) {
                        TranslateAnimation slideDown = new TranslateAnimation(
                                Animation.ABSOLUTE, 0f,
                                Animation.ABSOLUTE, 0f,
                                Animation.ABSOLUTE, -activity.toolbarContainer.getMeasuredHeight(),
                                Animation.ABSOLUTE, 0f
                        );
                        slideDown.setDuration(260);
                        slideDown.setFillAfter(false);
                        activity.toolbarContainer.startAnimation(slideDown);
                    }
                }
            });

            View buttonBack = activity.toolbarView.findViewById(R.id.backBtn);

            // For these ids the back button is invisible, but it still takes layout space and
            // still gets the click handler below.
            if ((buttonBack != null) && (gameId == 31 || gameId == 28 || gameId == 32 || gameId == 29 || gameId == 34 || gameId == 27 || gameId == 33 || gameId == 30 || gameId == 35)) {
                buttonBack.setVisibility(View.INVISIBLE);
            }

            if (buttonBack != null) {

                // The back click is routed by mode. gameType 13 always exits. appId 1 exits for
                // gameId 30, 31 or 35, and otherwise posts GameEvent(1). Any other appId first
                // resets the game when the layout mode is 1, then posts KeyEventMessage with the
                // appId and the activity's current gameId.
                new ViewClickHandler(buttonBack, true).setClickCallback(new ViewClickHandler.ClickCallback() {
                    @Override
                    public boolean onClick(View v) {

                        if(activity.gameType == 13) {
                            activity.exitGame();
                        } else {

                            if (appId == 1) {

                                if (gameId == 30 || gameId == 31 || gameId == 35) {
                                    activity.exitGame();
                                } else {
                                    EventBus.getDefault().post(new GameEvent(1));
                                }

                            } else {

                                if (activity.userSettings != null && activity.userSettings.getLayoutMode() == 1) AppUtils.resetGame(activity);

                                EventBus.getDefault().post(new KeyEventMessage(appId, activity.gameId, 1));
                            }
                        }

                        return false;
                    }
                });
            }

            View buttonNotifications = activity.toolbarView.findViewById(R.id.notificationsBtn);

            if (buttonNotifications != null) {

                // In hands-free mode or for gameType 11, the menu button gets no click handler. It
                // is hidden, keeping its space only for gameId 100.
                if (activity.handsFreeMode || activity.gameType == 11)
                    buttonNotifications.setVisibility(gameId == 100 ? View.INVISIBLE : View.GONE);
                else {
                    // Only gameId 110 forces the button visible; for other games its layout
                    // visibility is left as it is.
                    if(gameId == 110) {
                        buttonNotifications.setVisibility(View.VISIBLE);
                    }

                    new ViewClickHandler(buttonNotifications, true).setClickCallback(new ViewClickHandler.ClickCallback() {
                        @Override
                        public boolean onClick(View v) {
                            activity.openInGameMenu(appId);
                            return false;
                        }
                    });
                }
            }

            View infoBtn = activity.toolbarView.findViewById(R.id.infoBtn);

            if (infoBtn != null) {

                new ViewClickHandler(infoBtn, true).setClickCallback(new ViewClickHandler.ClickCallback() {
                    @Override
                    public boolean onClick(View v) {

                        // The info button only acts for gameType 13, where it shows InfoDialog
                        // with empty callbacks.
                        if (activity.gameType == 13) {

                            InfoDialog infoDialog = new InfoDialog();

                            infoDialog.show(activity.getSupportFragmentManager(), 2);
                            infoDialog.setListener(new InfoDialog.InfoDialogCallback() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onDismiss() {

                                }
                            });
                        }

                        return false;
                    }
                });
            }
        }

        // gameId 23 re-applies pendingProgress to the choose-game bar. Every other game redraws
        // the game bar at the current progress without animation.
        if (gameId == 23) activity.setPendingProgress(activity.pendingProgress);
        else activity.setProgressAnimated(false, activity.progress);
    }
}
