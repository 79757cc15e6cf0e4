package com.picker.model

/**
 * One row of a wheel picker: the shown text (content) and the value it stands for (lable).
 */
class WheelItem(var content: String, var lable: String)
