package app.remote.wineapi

/**
 * Registered in the Koin modules over the file table; no screen asks for it yet.
 */
class ImageRepo(val localSource: FileLocalSource)
