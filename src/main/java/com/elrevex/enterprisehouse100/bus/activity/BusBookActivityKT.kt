/*
 * A screen that only passes its title, "汽车票", to PlainTargetActivity.
 */
package com.elrevex.enterprisehouse100.bus.activity

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity

class BusBookActivityKT : PlainTargetActivity("汽车票")
