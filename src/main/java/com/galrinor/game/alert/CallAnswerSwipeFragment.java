/*
 * Shows the incoming-call screen with two draggable buttons, one to answer and one to reject, each
 * moved by rewriting its RelativeLayout margins as the finger slides sideways. For an Arabic
 * locale the arrow animations and drag directions are mirrored: answer drags left and reject drags
 * right. Otherwise answer drags right and reject drags left. A drag of 30 to 400 px in the
 * button's direction fires its action. Answering swaps in ActiveCallFragment and starts the host's
 * call timer; rejecting hides the card and footer, increments the host's counter and schedules a
 * hang-up.
 */
package com.galrinor.game.alert;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.galrinor.game.R;
import com.galrinor.game.presenter.CallFeedbackPlayer;

import java.util.Locale;

public class CallAnswerSwipeFragment extends Fragment {

	private FakecallActivity activity;
	/**
	 * Raw X at touch-down minus the button's current margin, so later distances count from the
	 * button's resting spot; both buttons share it and every ACTION_DOWN overwrites it.
	 */
	private int touchStartX;
	private ViewGroup rootLayout;
	private RelativeLayout cardLayout;
	private LinearLayout footerLayout;
	private LottieAnimationView listenAnimation, rejectAnimation;
	private LinearLayout leftAnimationLayout, rightAnimationLayout;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		String currentLanguage = Locale.getDefault().getLanguage();

		if (currentLanguage.equals("fa") || currentLanguage.equals("ur")) {
			Resources resources = getResources();
			Configuration config = resources.getConfiguration();
			config.setLayoutDirection(new Locale("en"));
		}

		this.activity = (FakecallActivity) getActivity();
		final View view = inflater.inflate(R.layout.fragment_face_call, container, false);
		rootLayout = view.findViewById(R.id.root);
		cardLayout = view.findViewById(R.id.item1);
		footerLayout = view.findViewById(R.id.footer);
		leftAnimationLayout = view.findViewById(R.id.animation_left);
		rightAnimationLayout = view.findViewById(R.id.animation_right);
		listenAnimation = view.findViewById(R.id.lav_listen);
		rejectAnimation = view.findViewById(R.id.lav_reject);

		// Arabic layout mirrors the swipe directions of both buttons
		if (currentLanguage.equals("ar")) {
			listenAnimation.setAnimation(R.raw.right_direction_arrow_ar);
			rejectAnimation.setAnimation(R.raw.left_direction_arrow_ar);
			final View listen = view.findViewById(R.id.listen);
			listen.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View touched, MotionEvent event) {
					// Raw X is in screen coordinates, so it does not shift as the button itself
					// moves under the finger.
					final int X = (int) event.getRawX();
					// Masking strips the pointer-index bits so multi-touch events still match
					// these cases.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) touched.getLayoutParams();
							// Example: a touch-down at X=500 with rightMargin 0 gives touchStartX
							// 500; a later move to X=440 yields x_cord 60.
							touchStartX = X - lParams.rightMargin;
							break;
						case MotionEvent.ACTION_UP:
							// Any leftward release, or a rightward one under 30 px, snaps the
							// button back with rightMargin 0 and shows the right hint again; from
							// a start of 500, a release at 480 gives -20 and snaps back.
							if (X - touchStartX < 30) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touched.getLayoutParams();
										layoutParams.leftMargin = -250;
										layoutParams.rightMargin = 0;
										layoutParams.bottomMargin = -250;
										touched.setLayoutParams(layoutParams);
									}
								});
								rightAnimationLayout.setVisibility(View.VISIBLE);
							}
							break;
						case MotionEvent.ACTION_MOVE:
							if (X < touchStartX) {
								// x_cord is the leftward distance in px; a single move reporting
								// more than 400 px neither fires the action nor moves the button.
								final int x_cord = touchStartX - X;
								// a drag of 30 to 400 px answers the call, shorter drags only move the button
								if (x_cord <= 400) {
									if (x_cord >= 30) {
										// Later moves of the same drag must not answer again.
										touched.setOnTouchListener(null);
										rightAnimationLayout.setVisibility(View.GONE);
										final Fragment fragment = new ActiveCallFragment();
										// The feedback player's countdown is cancelled before the
										// active-call fragment replaces this one.
										CallFeedbackPlayer.getInstance(activity).cancelCountdown();
										activity.showFragment(fragment);
										activity.startCallTimer();
										// Answering passes false as the first argument here, while
										// rejecting passes true.
										activity.stopHandling(false, true);
										activity.stopDotAnimation();
										activity.showStateLabel();
									} else {
										if (X < touchStartX)
											rightAnimationLayout.setVisibility(View.GONE);
										// The button follows the finger: rightMargin equals the
										// leftward drag, so a 20 px drag shifts it 20 px while the
										// -250 left and bottom margins stay fixed.
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touched.getLayoutParams();
												layoutParams.leftMargin = -250;
												layoutParams.rightMargin = x_cord;
												layoutParams.bottomMargin = -250;
												touched.setLayoutParams(layoutParams);
											}
										});
									}
								}
							}
							break;
					}
					// Every event ends with a redraw of the root; returning true claims the
					// gesture so the later MOVE and UP events reach this listener.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							rootLayout.invalidate();
						}
					});
					return true;
				}
			});

			View cancelView = view.findViewById(R.id.cancel);
			cancelView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View touched, MotionEvent event) {
					final int X = (int) event.getRawX();
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) touched.getLayoutParams();
							// The reject button tracks its leftMargin because in this branch it is
							// dragged rightward.
							touchStartX = X - lParams.leftMargin;
							break;
						case MotionEvent.ACTION_UP:
							// Any rightward release under 30 px, or any leftward one, resets
							// leftMargin to 0 and shows the left hint again.
							if (X - touchStartX < 30) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touched.getLayoutParams();
										layoutParams.leftMargin = 0;
										layoutParams.rightMargin = -250;
										layoutParams.bottomMargin = -250;
										touched.setLayoutParams(layoutParams);
									}
								});
								leftAnimationLayout.setVisibility(View.VISIBLE);
							}
							break;
						case MotionEvent.ACTION_MOVE:
							if (touchStartX < X) {
								// x_cord is the rightward distance; for example, a start of 300
								// and a move to 350 gives 50, which rejects.
								final int x_cord = X - touchStartX;
								// a drag of 30 to 400 px rejects the call, shorter drags only move the button
								if (x_cord <= 400) {
									if (x_cord >= 30) {
										// Removing the listener stops further moves of this drag
										// from rejecting a second time.
										touched.setOnTouchListener(null);
										leftAnimationLayout.setVisibility(View.GONE);
										activity.stopHandling(true, true);
										activity.stopDotAnimation();
										activity.incrementCounter();
										// The card and footer are hidden at once, while the
										// hang-up itself is left to the host's schedule.
										cardLayout.setVisibility(View.GONE);
										footerLayout.setVisibility(View.GONE);
										activity.scheduleHangUp();
									} else {
										if (touchStartX < X)
											leftAnimationLayout.setVisibility(View.GONE);
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touched.getLayoutParams();
												// leftMargin follows the rightward drag, so 25 px
												// moves the button 25 px.
												layoutParams.leftMargin = x_cord;
												layoutParams.rightMargin = -250;
												layoutParams.bottomMargin = -250;
												touched.setLayoutParams(layoutParams);
											}
										});
									}
								}
							}
							break;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							rootLayout.invalidate();
						}
					});
					return true;
				}
			});

		} else {
			// Default layout: answer drags right and reject drags left, the reverse of the Arabic
			// branch.
			View listen = view.findViewById(R.id.listen);
			listen.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View touched, MotionEvent event) {
					final int X = (int) event.getRawX();
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) touched.getLayoutParams();
							// Example: a touch-down at X=200 with leftMargin 0 sets touchStartX to
							// 200.
							touchStartX = X - lParams.leftMargin;
							break;
						case MotionEvent.ACTION_UP:
							// Any rightward release, or a leftward one under 30 px, snaps the
							// button back to leftMargin 0 and shows the left hint; a release
							// reaching 30 px to the right only comes after a move past 400 px,
							// since a smaller move would already have answered.
							if (touchStartX - X < 30) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touched.getLayoutParams();
										layoutParams.leftMargin = 0;
										layoutParams.rightMargin = -250;
										layoutParams.bottomMargin = -250;
										touched.setLayoutParams(layoutParams);
									}
								});
								leftAnimationLayout.setVisibility(View.VISIBLE);
							}
							break;
						case MotionEvent.ACTION_MOVE:
							if (X > touchStartX) {
								// From a start of 200, a move to X=260 gives x_cord 60, which
								// answers; a move to 215 gives 15, which only slides the button.
								final int x_cord = X - touchStartX;
								if (x_cord <= 400) {
									if (x_cord >= 30) {
										// Removing the listener keeps the rest of this drag from
										// answering again.
										touched.setOnTouchListener(null);
										leftAnimationLayout.setVisibility(View.GONE);
										final Fragment fragment = new ActiveCallFragment();
										activity.showFragment(fragment);
										activity.startCallTimer();
										activity.stopHandling(false, true);
										activity.stopDotAnimation();
										activity.showStateLabel();
									} else {
										if (X > touchStartX)
											leftAnimationLayout.setVisibility(View.GONE);
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touched.getLayoutParams();
												layoutParams.leftMargin = x_cord;
												layoutParams.rightMargin = -250;
												layoutParams.bottomMargin = -250;
												touched.setLayoutParams(layoutParams);
											}
										});
									}
								}
							}
							break;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							rootLayout.invalidate();
						}
					});
					return true;
				}
			});

			View cancelView = view.findViewById(R.id.cancel);
			cancelView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View touched, MotionEvent event) {
					final int X = (int) event.getRawX();
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) touched.getLayoutParams();
							// Start is taken from leftMargin even though the drag below moves the
							// button by rightMargin.
							touchStartX = X - lParams.leftMargin;
							break;
						case MotionEvent.ACTION_UP:
							// Any leftward release, or a rightward one under 30 px, zeroes both
							// side margins and shows the right hint again.
							if (touchStartX - X < 30) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touched.getLayoutParams();
										layoutParams.leftMargin = 0;
										layoutParams.rightMargin = 0;
										layoutParams.bottomMargin = -250;
										touched.setLayoutParams(layoutParams);
									}
								});
								rightAnimationLayout.setVisibility(View.VISIBLE);
							}
							break;
						case MotionEvent.ACTION_MOVE:
							if (X < touchStartX) {
								// x_cord is the leftward distance; from a start of 600, a move to
								// 560 gives 40, which rejects.
								final int x_cord = touchStartX - X;
								if (x_cord <= 400) {
									if (x_cord >= 30) {
										touched.setOnTouchListener(null);
										rightAnimationLayout.setVisibility(View.GONE);
										// Same reject sequence as the Arabic branch: stop
										// handling, stop the dots, count, hide, then schedule a
										// hang-up.
										activity.stopHandling(true, true);
										activity.stopDotAnimation();
										activity.incrementCounter();
										cardLayout.setVisibility(View.GONE);
										footerLayout.setVisibility(View.GONE);
										activity.scheduleHangUp();
									} else {
										if (X < touchStartX)
											rightAnimationLayout.setVisibility(View.GONE);
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touched.getLayoutParams();
												layoutParams.leftMargin = -250;
												// rightMargin follows the leftward drag while
												// leftMargin stays at -250.
												layoutParams.rightMargin = x_cord;
												layoutParams.bottomMargin = -250;
												touched.setLayoutParams(layoutParams);
											}
										});
									}
								}
							}
							break;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							rootLayout.invalidate();
						}
					});
					return true;
				}
			});

		}

		// Both buttons' listeners are attached before the view is returned, so the first touch is
		// already handled.
		return view;
	}
}
