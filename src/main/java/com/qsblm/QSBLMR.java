/*
 * Exposes BootReceiver under this package and adds no behavior of its own.
 */
package com.qsblm;

import com.zaltaro.qsbk.BootReceiver;

public class QSBLMR extends BootReceiver {
}
