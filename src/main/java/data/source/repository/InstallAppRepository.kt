package data.source.repository

/**
 * The install screen's repository; its view model only takes it at construction.
 */
class InstallAppRepository
