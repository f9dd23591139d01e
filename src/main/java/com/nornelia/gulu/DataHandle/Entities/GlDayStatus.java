/*
 * Groups one day's booking state: a status entry per half-hour slot and the field's priced
 * periods.
 */
package com.nornelia.gulu.DataHandle.Entities;

import java.util.List;

public class GlDayStatus {

    private List<GlHalfHourStatus> halfHourStatus;
    private List<GlFieldPeriodPrice> filedPeriodPrices;

    public List<GlHalfHourStatus> getHalfHourStatus() { return halfHourStatus; }
    public List<GlFieldPeriodPrice> getFiledPeriodPrices() { return filedPeriodPrices; }
}
