/*
 * Base formatter in which formatValue, formatWithUnit and formatWithContext all reduce to
 * format(float), ignoring the axis or data point. A subclass that overrides format therefore
 * changes all of them.
 */
package app.format;

import axis.Axis;

import chartdata.DataPoint;

/**
 * Default behaviour: format Float.toString()
 */
public abstract class Formatter {

	public String formatValue(final DataPoint value) {
		return format(value
				.getValue());
	}

	public String formatWithUnit(final float value, final Axis unitType) {
		return format(value);
	}

	public String formatWithContext(final float value, final DataPoint v)
	{
		return format(value);
	}

	/**
	 * Default implementation.
	 * @return Float.toString(value);
	 */
	public String format(float value) {
		return Float.toString(value);
	}

	
}
