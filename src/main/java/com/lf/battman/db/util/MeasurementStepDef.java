package com.lf.battman.db.util;

import com.lf.commons.util.ObjectUtils2;

import java.beans.Beans;
import java.util.List;

public class MeasurementStepDef
{
    public String mxseries;
    public String step;
    public List first;
    public List last;

    /**
     * Only bean design tools may call this; at runtime it throws.
     */
    public MeasurementStepDef()throws InstantiationException
    {
        if (!Beans.isDesignTime())
        {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    public MeasurementStepDef(String mxseries, String step, List first, List last)
    {
        this.mxseries = mxseries;
        this.step = step;
        this.first = first;
        this.last = last;
    }

    @Override
    public String toString()
    {
        return "mxseries=" + this.mxseries;
    }

    public boolean equals(MeasurementStepDef other)
    {
        return ObjectUtils2.areEqual(this, other);
    }
}
