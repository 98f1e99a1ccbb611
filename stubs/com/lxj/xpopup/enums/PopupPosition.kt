// Stand-in for the XPopup library, which no registry serves.
package com.lxj.xpopup.enums

/** Stands in for XPopup's PopupPosition: where an anchored popup goes. Bottom: below its anchor. */
enum class PopupPosition { Bottom }
