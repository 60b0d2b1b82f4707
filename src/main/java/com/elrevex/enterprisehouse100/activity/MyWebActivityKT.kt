package com.elrevex.enterprisehouse100.activity

/**
 * Web page stand-in: shows the page's title and the url and settings it is handed; loads nothing.
 */
class MyWebActivityKT : PlainTargetActivity("网页")
