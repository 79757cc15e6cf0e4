package app.data.file

/*
 * The row's accessors in the call form and under the names the save and detail screens use
 * (name = title, createTime = creatTime, contentType = type, children = fileDaoBeans).
 */
fun File.setName(name: String?) { title = name }
/**
 * Unlike the name property, these accept null; a null title then reads back through name as an
 * empty string.
 */
fun File.getName(): String? = title
fun File.setTitle(title: String?) { this.title = title }
fun File.setCreateTime(time: Long) { creatTime = time }
fun File.getCreateTime(): Long? = creatTime
fun File.setFolder(folder: Boolean) { isFolder = folder }
fun File.isFolder(): Boolean = isFolder
fun File.setLevel(level: Int) { this.level = level }
fun File.setContentType(type: Int) { this.type = type }
fun File.setCardType(cardType: String?) { this.cardType = cardType }
fun File.setImages(images: String?) { this.images = images }
fun File.getChildren(): String? = fileDaoBeans
fun File.setChildren(children: String?) { fileDaoBeans = children }
/**
 * Same as setChildren; both write fileDaoBeans.
 */
fun File.setFileDaoBeans(children: String?) { fileDaoBeans = children }
