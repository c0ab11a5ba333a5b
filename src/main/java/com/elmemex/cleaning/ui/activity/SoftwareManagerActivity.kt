package com.elmemex.cleaning.ui.activity

/**
 * The same software-management screen, under the name the Commonly tab starts it by.
 */
class SoftwareManagerActivity : AppActivity2()
