/*
 * Mutable holder for seven DateInfo values and one PeriodRecordInfo. Each setter stores its
 * argument as given, and each getter returns that same reference, so every caller sharing an
 * instance sees the others' changes. Nothing is checked or derived, and an unset field reads as
 * null.
 */
package com.elbelix.smartbra.vo.period;

import com.elbelix.smartbra.vo.bean.PeriodRecordInfo;

public class ParsePeriodInfo implements Cloneable{

	/**
	 * The seven DateInfo slots are set independently, and nothing keeps paired values such as
	 * periodS and periodE consistent with each other.
	 */
	private DateInfo periodS;
	private DateInfo periodE;
	private DateInfo predictS;
	private DateInfo predictE;
	private DateInfo pregnantS;
	private DateInfo pregnantE;
	private DateInfo ovulation;

	public void setPeriodS(DateInfo date) {
		this.periodS = date;
	}

	public void setPeriodE(DateInfo date) {
		this.periodE = date;
	}

	public void setPredictS(DateInfo date) {
		this.predictS = date;
	}

	public void setPredictE(DateInfo date) {
		this.predictE = date;
	}

	public void setPregnantS(DateInfo date) {
		this.pregnantS = date;
	}

	public void setPregnantE(DateInfo date) {
		this.pregnantE = date;
	}

	public void setOvulation(DateInfo date) {
		this.ovulation = date;
	}

	public DateInfo getPeriodS() {
		return periodS;
	}

	public DateInfo getPeriodE() {
		return periodE;
	}

	public DateInfo getPredictS() {
		return predictS;
	}

	public DateInfo getPredictE() {
		return predictE;
	}

	public DateInfo getPregnantS() {
		return pregnantS;
	}

	public DateInfo getPregnantE() {
		return pregnantE;
	}

	public DateInfo getOvulation() {
		return ovulation;
	}
	
	public void setRecordInfo(PeriodRecordInfo recordInfo) {
		this.recordInfo = recordInfo;
	}
	
	public PeriodRecordInfo getRecordInfo() {
		return recordInfo;
	}

	/**
	 * Declared after its accessors but treated like the other fields: it stays null until
	 * setRecordInfo is called.
	 */
	private PeriodRecordInfo recordInfo;
}
