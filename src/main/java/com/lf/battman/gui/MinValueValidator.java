/*
 * Accepts a text component's contents only when they parse as an int of at least 64.
 */
package com.lf.battman.gui;

import com.lf.commons.gui.TextValidator;

import javax.swing.text.JTextComponent;

class MinValueValidator implements TextValidator
{

    final MainWindowHandler owner;

    /**
     * Constructor
     */
    MinValueValidator(MainWindowHandler owner)
    {

	this.owner = owner;
    }

    /*
     * Accepts integer values of at least 64
     */
    @Override
    public boolean validate(JTextComponent component)
    {

	try
	{
	    // Spaces, empty text or out-of-range numbers throw and are rejected. "64" passes, while
	    // "63" and " 64" fail.
	    int value = Integer.parseInt(component.getText());
	    return value >= 64;
	}
	catch (Exception exception)
	{
	    return false;
	}
    }
}
