/*
 * Declares an empty public share dialog class with no fields, constructors or behavior.
 */
package com.cybevio.android.widgets;

public class CybevioShareDialog {
}
