// Replaces jjobes' SlideDateTimeListener: told the date and time picked.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public interface SlideDateTimeListener {

    void onDateTimeSet(Date date);
}
