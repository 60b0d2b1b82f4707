/*
 * A bare PlainTargetActivity screen with the domestic air ticket title.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity

class PlaneBookActivity : PlainTargetActivity("国内机票")
