package com.picker.model

/**
 * One row of a wheel picker: the shown text (content) and the value it stands for.
 */
class WheelItem(var content: String, var value: String)
