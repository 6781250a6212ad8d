/*
 * Shows the current year as twelve swipeable month calendars with a chart of predicted period
 * start days, and lets the user mark a chosen day as the start or end of a period. Each time the
 * screen resumes, queryPeriodRecord loads records from the server, or builds one from the selected
 * day when offline. It hands them to the adapter's setPeriodData2 and turns the predictions for
 * this year into month/day chart points. The adapter's check listener stores the selected day, its
 * record and the come/go flag. Pressing yes sends them through editPeriodBETime, which clears the
 * selection and queries again.
 */
package com.elbelix.smartbra.activity.care;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.adapter.PeroidPagerAdapter;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DateUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.GDebug;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.PeriodParamsInfo;
import com.elbelix.smartbra.vo.bean.PeriodRecordInfo;
import com.elbelix.smartbra.vo.period.DateInfo;
import com.elbelix.smartbra.vo.period.ParsePeriodInfo;
import com.elbelix.smartbra.vo.result.PeriodRecordResult;
import com.elbelix.smartbra.widget.MonthDayBrowseView;
import com.elbelix.smartbra.widget.chart.StepChartView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class PeriodActivity extends BaseTitleActivity {

	/**
	 * Pads month numbers to two digits, so 3 is formatted as "03".
	 */
	private DecimalFormat df;

	private TextView checkedMY;
	private StepChartView chartView;
	public PeroidPagerAdapter pagerAdapter;
	private TextView yearAndMonth;
	/**
	 * Today's year and 1-based month, set in onCreate; currentY also filters which predictions
	 * reach the chart.
	 */
	int currentY;
	int currentM;
	/**
	 * Day picked in the calendar, set by the check listener or taken from the adapter on yes; its
	 * month is 1-based.
	 */
	private DateInfo dateInfo;
	/**
	 * Record the picked day belongs to, if any; when present, its id is the one edited.
	 */
	private PeriodRecordInfo periodRecordInfo;
	/**
	 * Blocks a second yes press while an edit is in flight; every path of editPeriodBETime resets
	 * it.
	 */
	private boolean isEditTaskRunning = false;
	/**
	 * True when the listener reported the end of a period; decides whether the picked day is sent
	 * as start or end.
	 */
	private boolean isGone;
	/**
	 * Makes the empty-result redirect to the settings screen happen at most once per activity
	 * instance.
	 */
	private boolean isGotoSetting = false;
	private TextView text;
	ViewPager viewPager;
	
	/**
	 * Points at the live activity between onCreate and onDestroy, and is null otherwise.
	 */
	public static PeriodActivity instance;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setTitleText(getResources().getString(R.string.text_menstruation));
		setRightText(getResources().getString(R.string.text_edit));
		setRightTextColor(R.color.full_red_color);
		setRightTextEnable(View.VISIBLE);
		setContentViewWithTop(R.layout.activity_period);

		setRightTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PeriodActivity.this, PeriodSettingActivity.class));
			}
		});
		final Calendar cd = Calendar.getInstance();
		currentY = cd.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March reads as 2 and currentM becomes 3.
		currentM = cd.get(Calendar.MONTH) + 1;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		String time = String.valueOf(currentY + "-" + String.format("%02d", currentM));

		df = new DecimalFormat("00");

		yearAndMonth = (TextView)findViewById(R.id.checked_month_and_year);
		chartView = (StepChartView)findViewById(R.id.chart_view);

		checkedMY = (TextView)findViewById(R.id.checked_month_and_year);

		text = (TextView)findViewById(R.id.text);

		// Page i shows month i + 1 of the current year.
		ArrayList<MonthDayBrowseView> list = createCurrentYearMonthView();
		pagerAdapter = new PeroidPagerAdapter(list);

		viewPager = (ViewPager)findViewById(R.id.view_pager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// Twelve offscreen pages keep every month view alive, so selections on other months are
		// not rebuilt while swiping.
		viewPager.setOffscreenPageLimit(12);
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.setOnCheckListener(onCheckListener);
		findViewById(R.id.tv_yes).setOnClickListener(this);
		findViewById(R.id.tv_no).setOnClickListener(this);


		// The y axis covers days of the month up to 31; the x axis has one label per month.
		String[] yLabel = new String[]{"5", "10", "15", "20", "25", "31"};
		String[] xLabel = new String[]{getResources().getString(R.string.text_Jan), getResources().getString(R.string.text_Feb), getResources().getString(R.string.text_Mar), getResources().getString(R.string.text_Apr), getResources().getString(R.string.text_May), getResources().getString(R.string.text_Jun), getResources().getString(R.string.text_Jul), getResources().getString(R.string.text_Aug), getResources().getString(R.string.text_Sept), getResources().getString(R.string.text_Oct), getResources().getString(R.string.text_Nov), getResources().getString(R.string.text_Dec)};
        chartView.setYLabel(new ArrayList<String>(Arrays.asList(yLabel)));
        chartView.setXLabel(new ArrayList<String>(Arrays.asList(xLabel)));
        chartView.setGap(5f);
        
        checkedMY.setText(time);
        // Month 01 is shown until the delayed runnable below moves to the current month.
        yearAndMonth.setText(DateUtils.makeYearAndMonthsStr(currentY, df.format(1)));
		
        // Jump to the current month once the pager has been laid out
        postDelayed(new Runnable() {
			
			@Override
			public void run() {
				yearAndMonth.setText(DateUtils.makeYearAndMonthsStr(currentY, df.format(currentM)));
				// Page index is the month minus one, so month 3 selects page 2.
				viewPager.setCurrentItem(currentM - 1);
			}
		}, 1500);
	}
	
	/**
	 * Reports whether a point for month m already exists, so the chart keeps only the first
	 * prediction found for each month.
	 */
	private boolean isArrContainsM(ArrayList<Float[]> list, float m){
		for (Float[] tmpMD : list) {
			if(tmpMD[0] == m){
				GDebug.e(BaseTitleActivity.class.getSimpleName(), "save tmpMD[0]: " + tmpMD[0] + " m: " + m);
				return true;
			}
		}
		return false;
	}

	/**
	 * The label text is replaced first, then flipped: it rotates 0 to 90 degrees, and when that
	 * ends a second animator turns it from -90 back to 0.
	 */
	private PeroidPagerAdapter.OnCheckListener onCheckListener = new PeroidPagerAdapter.OnCheckListener() {
		@Override
		public void onChecked(DateInfo dateInfo, PeriodRecordInfo periodRecordInfo, boolean isgo) {
			DebugLog.e(isgo ? "大姨妈走咯" : "大姨妈来咯");
			text.setText(isgo ? getResources().getString(R.string.text_menstruation_leave) : getResources().getString(R.string.text_menstruation_come));
			PeriodActivity.this.dateInfo = dateInfo;
			PeriodActivity.this.periodRecordInfo = periodRecordInfo;
			isGone = isgo;
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(text, "rotationX", 0.0F, 90.0F);
			animator1.setDuration(500);
			animator1.setInterpolator(new OvershootInterpolator());

			final ObjectAnimator animator2 = ObjectAnimator.ofFloat(text, "rotationX", -90.0F, 0.0F);
			animator2.setDuration(500);
			animator2.setInterpolator(new OvershootInterpolator());

			animator1.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					animator2.start();
				}
			});
			animator1.start();
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The current item plus one is the month shown, so page 0 reads as month 01.
			yearAndMonth.setText(DateUtils.makeYearAndMonthsStr(currentY, df.format(viewPager.getCurrentItem() + 1)));
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Offline with no picked day, nothing is loaded and the chart keeps its data.
	 */
	private void queryPeriodRecord() {
		if (!Utils.isNetworkAvailable(mContext)) {
			// Offline: build the chart from the locally selected date
			ArrayList<PeriodRecordInfo> list = new ArrayList<PeriodRecordInfo>();
			PeriodRecordInfo pri = new PeriodRecordInfo();
			list.add(pri);
			if (dateInfo != null) {
				pri.mensesStime = String.valueOf(dateInfo.getYear()) + "-" + String.format("%02d", dateInfo.getMonth()) + "-" + String.format("%02d", dateInfo.getDay());
				Calendar calendar = Calendar.getInstance();
				// dateInfo's month is 1-based, Calendar's 0-based.
				calendar.set(dateInfo.getYear(), dateInfo.getMonth() - 1, dateInfo.getDay());
				if (pagerAdapter.getPeriodParamsInfo() != null) {
					int duration = pagerAdapter.getPeriodParamsInfo().durationTime;
					// The end is start plus duration minus one days, since the start day counts: a
					// duration of 5 from day 10 ends on day 14, and the Calendar rolls into the
					// next month when needed.
					calendar.setTimeInMillis(calendar.getTimeInMillis() + (duration - 1) * 24 * 60 * 60 * 1000);
					pri.mensesEtime = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
				} else {
					// Without period parameters the local record lasts a single day.
					pri.mensesEtime = pri.mensesStime;
				}
				ArrayList<ParsePeriodInfo> data = pagerAdapter.setPeriodData2(list);
				ArrayList<Float[]> points = new ArrayList<Float[]>();
				for (ParsePeriodInfo parsePeriodInfo : data) {
					// Only predicted starts in the current year become points, with the month as x
					// and the day as y.
					if (parsePeriodInfo.getPredictS() != null && parsePeriodInfo.getPredictS().getYear() == currentY) {
						Float[] pointsIn = new Float[]{(float) parsePeriodInfo.getPredictS().getMonth(), (float) parsePeriodInfo.getPredictS().getDay()};
						DebugLog.e("m: " + pointsIn[0] + " d: " + pointsIn[1]);
						if (!isArrContainsM(points, pointsIn[0])) {
							points.add(pointsIn);
						}
					}
				}
				chartView.setData(points);
				return;
			}
		} else {
			RequestHandle handle = ApiUtils.queryPeriodRedcord(uId, new ResponseHandler<PeriodRecordResult>(PeriodActivity.this, PeriodRecordResult.class) {

				@Override
				public void onSuccess(PeriodRecordResult result) {
					ArrayList<Float[]> points = new ArrayList<Float[]>();
					if (result.bodys != null) {
						// The server's parameters are stored on the adapter before the records are
						// parsed; the offline path later reads durationTime from them.
						pagerAdapter.setPeriodParamsInfo(result.bodys.menses);
						ArrayList<ParsePeriodInfo> data = pagerAdapter.setPeriodData2(result.bodys.mensesRecord);

						for (ParsePeriodInfo parsePeriodInfo : data) {
							if (parsePeriodInfo.getPredictS() != null && parsePeriodInfo.getPredictS().getYear() == currentY) {
								Float[] pointsIn = new Float[]{(float) parsePeriodInfo.getPredictS().getMonth(), (float) parsePeriodInfo.getPredictS().getDay()};
								DebugLog.e("m: " + pointsIn[0] + " d: " + pointsIn[1]);
								if (!PeriodActivity.this.isArrContainsM(points, pointsIn[0])) {
									points.add(pointsIn);
								}
							}
						}
						chartView.setData(points);
					}
					// This also runs when bodys is null, so an empty or missing result opens the
					// settings screen once.
					if (points.size() == 0 && !isGotoSetting) {
						isGotoSetting = true;
						startActivity(new Intent(PeriodActivity.this, PeriodSettingActivity.class));
					}
				}

				@Override
				public void onFailure(int errorCode) {

				}
			});
			// The request handle is registered with the app together with this activity.
			SmartBraApp.getApp().pushNetHandle(handle, this);
			return;
		}
	}

	private void editPeriodBETime(int periodId, String btime, String etime) {
		isEditTaskRunning = true;
		DebugLog.e("start: " + btime + " end: " + etime);
		// Offline, no request is made; the selection is cleared and the chart is rebuilt from the
		// still-stored dateInfo.
		if (!Utils.isNetworkAvailable(mContext)) {
			pagerAdapter.setCheckDate(null);
			pagerAdapter.setPeriodRecordInfo(null);
			queryPeriodRecord();
			isEditTaskRunning = false;
			return;
		}
		RequestHandle handle = ApiUtils.editPeriodTime(uId, periodId, btime, etime, new ResponseHandler<Callback>(PeriodActivity.this, Callback.class) {
			@Override
			public void onSuccess(Callback result) {
				// The adapter selection is cleared before reloading so the calendar redraws from
				// fresh data.
				pagerAdapter.setCheckDate(null);
				pagerAdapter.setPeriodRecordInfo(null);
				queryPeriodRecord();
				isEditTaskRunning = false;
			}

			@Override
			public void onFailure(int errorCode) {
				isEditTaskRunning = false;
			}
		});
		SmartBraApp.getApp().pushNetHandle(handle, this);
	}

	private ArrayList<MonthDayBrowseView> createCurrentYearMonthView() {

		Calendar calendar = Calendar.getInstance();
		// The local year shadows the field but is read from the same clock.
		int currentY = calendar.get(Calendar.YEAR);
		ArrayList<MonthDayBrowseView> list = new ArrayList<MonthDayBrowseView>();

		for (int i = 0; i < 12; i++) {
			MonthDayBrowseView mdbv = new MonthDayBrowseView(PeriodActivity.this);
			mdbv.setCurrentMonth(currentY, i + 1);
			list.add(mdbv);
		}

		return list;
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // This runs on every resume, so returning from the settings screen reloads the records.
	    queryPeriodRecord();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.tv_yes: {
			// Nothing is sent until a day is checked in the calendar.
			if (!pagerAdapter.isCheck()) {
				toast(getResources().getString(R.string.text_click_to_choose_date));
				return;
			}

			if (isEditTaskRunning) {
				return;
			}
			// If the listener never fired, the adapter's checked date is used instead.
			if (dateInfo == null) dateInfo = pagerAdapter.getCheckDate();

			String checkedDay = dateInfo != null ? String.valueOf(dateInfo.getYear() + "-" + String.format("%02d", dateInfo.getMonth()) + "-" + String.format("%02d", dateInfo.getDay())) : null;
			String start = (isGone ? null : checkedDay);
			String end = (isGone ? checkedDay : null);
			// A start also becomes the end, so "come" on day 7 sends start and end both as day 7,
			// while "go" sends start null and end day 7.
			end = start != null ? start : end;

			if (periodRecordInfo != null) {
				editPeriodBETime(periodRecordInfo.id, start, end);
			} else {
				// With no record, the saved period parameters are read from preferences as JSON
				// under "period_info".
				String periodInfo = PreferUtils.getString(mContext, "period_info");
				if (!TextUtils.isEmpty(periodInfo)) {
					PeriodParamsInfo localPeriodInfo = new Gson().fromJson(periodInfo, PeriodParamsInfo.class);
					if (localPeriodInfo != null) {
						pagerAdapter.setPeriodParamsInfo(localPeriodInfo);
						// An id that is not positive is replaced with 1 before the edit request.
						localPeriodInfo.id = localPeriodInfo.id > 0 ? localPeriodInfo.id : 1;
						editPeriodBETime(localPeriodInfo.id, start, end);
						return;
					}
				}
				// Reached when there is no record and no usable stored parameters.
				toast(getResources().getString(R.string.text_set_menstruation_parameters));
			}
			break;
		}
		case R.id.tv_no:
			// No sends no request; it only clears the adapter's checked date and record.
			pagerAdapter.setCheckDate(null);
			pagerAdapter.setPeriodRecordInfo(null);
			break;
		}
	}
}
