package com.badsmm.yybbb

/** The recognised text of one page. */
class WordsResultBean(var words: String?)
