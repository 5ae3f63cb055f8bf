/*
 * Formats floats with grouping and a decimal count fixed at construction; the count can be read
 * back but not changed.
 */
package app.format;

import java.text.DecimalFormat;

public class FixedPrecisionFormatter extends Formatter {

	protected int decimalPlaces;
	protected DecimalFormat format;

	public FixedPrecisionFormatter(final int digits) {
		decimalPlaces = digits;
		StringBuffer b = new StringBuffer();
		// For digits 3 the loop builds ".000"; for 0 or below it builds nothing, so output has no
		// decimals.
		for (int i = 0; i < digits; i++) {
			if (i == 0) b.append(".");
			b.append("0");
		}
		format = new DecimalFormat("###,###,###,##0" + b.toString());
	}

	@Override
	public String format(float value) {
		return format.format(value);
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}
}
