/*
 * Formats floats with grouping and a decimal count that can be changed later, because
 * setDecimalPlaces rebuilds the pattern; for example, 2 gives 1234.5 as 1,234.50 in an English
 * locale.
 */
package app.format;

import java.text.DecimalFormat;

public class AdjustableFormatter extends Formatter {

	protected int decimalPlaces;
	protected DecimalFormat format;

	public AdjustableFormatter(final int digits) {
		setDecimalPlaces(digits);
	}

	@Override
	public String format(float value) {
		return format.format(value);
	}

	public void setDecimalPlaces(final int digits) {
		decimalPlaces = digits;
		StringBuffer b = new StringBuffer();
		// With digits 0 or below, no decimal point is added, so values print as whole numbers.
		for (int i = 0; i < digits; i++) {
			if (i == 0) b.append(".");
			b.append("0");
		}
		format = new DecimalFormat("###,###,###,##0" + b.toString());
	}

}
