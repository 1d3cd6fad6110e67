package com.jalberix.wialon.data.wialon

/** Item types as the tracking server names them. */
enum class ItemType(val value: String) {
    /**
     * Each value must match the server's spelling exactly, as in a report template's itemType.
     */
    AVL_UNIT("avl_unit"), AVL_UNIT_GROUP("avl_unit_group"), AVL_RESOURCE("avl_resource")
}
