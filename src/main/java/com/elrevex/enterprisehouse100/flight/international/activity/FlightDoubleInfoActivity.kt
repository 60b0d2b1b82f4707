/*
 * Shows the same order detail as FlightInfoActivity, but under the return-trip title.
 */
package com.elrevex.enterprisehouse100.flight.international.activity

class FlightDoubleInfoActivity : FlightInfoActivity("往返机票订单详情")
