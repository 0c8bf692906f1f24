/*
 * Value holder for a measurement step: a series id, a step and two lists, exposed as public fields
 * and set through the four-argument constructor.
 */
package com.lf.battman.db.util;

import com.lf.commons.util.ObjectUtils2;

import java.beans.Beans;
import java.util.List;
import java.util.Objects;

public class MeasurementStepDef
{
    public String mxseries;
    public String step;
    public List first;
    public List last;

    /**
     * Works only at design time; elsewhere it throws, so run-time instances come from the
     * four-argument constructor.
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

    /**
     * Equality is delegated to ObjectUtils2.areEqual, while hashCode hashes all four fields and
     * toString shows only mxseries.
     */
    @Override
    public boolean equals(Object other)
    {
        return ObjectUtils2.areEqual(this, other);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.mxseries, this.step, this.first, this.last);
    }
}
