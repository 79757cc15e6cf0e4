package app.data.repository

/**
 * The home screen's repository; its view model only takes it at construction.
 */
class MainRepository
