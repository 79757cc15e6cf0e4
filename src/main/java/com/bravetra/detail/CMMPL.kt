package com.bravetra.detail

/** The document detail screen, under the name the save and search screens start it by. */
typealias CMMPL = PhotoDetailActivity
