/*
 * Shows the membership purchase screen. It observes three LiveData values on VipViewModel: vipInfo
 * switches both buttons between a locked "opened" state with an expiry date and an enabled state,
 * and yearGood and halfYearGood fill the year and half-year buttons with prices and click handlers
 * that start a WXPay order. The activity is registered on EventBus for its whole life. A
 * successful WXPayEvent asks the view model for the VIP state again and logs an analytics event
 * tagged with the entry source.
 */
package com.dorrerix.metronome.ui

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.dorrerix.base.event.WXPayEvent
import com.dorrerix.base.utils.toColor
import com.dorrerix.base.utils.toDateStr
import com.dorrerix.base.utils.visible
import com.dorrerix.base.utils.gone
import com.dorrerix.metronome.R
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.viewmodel.VipViewModel
import com.dorrerix.wechat.WXPay
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VipActivity : BaseActivity(R.layout.activity_vip) {
    companion object {
        /**
         * Intent extra key for an int naming the entry that opened this screen.
         */
        const val VIP_SOURCE = "vip_source"
    }

    /**
     * Read in onCreate with default 4 when the extra is missing; a source of 2 gives the event
     * name "vip_source2" after a successful payment.
     */
    private var vipSource: Int = 0
    private val viewModel by viewModels<VipViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any order can start, so onEvent receives the payment result; the
        // matching unregister in onDestroy drops the bus's reference to this activity.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this).apply {
            // Adds a top margin to the close button so the status bar does not cover it.
            titleBarMarginTop(findViewById<ImageView>(R.id.closeBtn))
            init()
        }
        initView()
        initObserver()
        MobclickAgent.onEvent(this, "Member")
        vipSource = intent.getIntExtra(VIP_SOURCE, 4)
    }

    private fun initObserver() {
        viewModel.vipInfo.observe(this) { vipInfo ->
            if (vipInfo.validVip) {
                findViewById<TextView>(R.id.yearBtn).apply {
                    text = "已开通"
                    setTextColor("#747684".toColor())
                    isEnabled = false
                    setBackgroundResource(R.drawable.year_btn_bg_disable)
                }
                findViewById<TextView>(R.id.halfYearBtn).apply {
                    text = "已开通"
                    isEnabled = false
                    setBackgroundResource(R.drawable.half_year_btn_bg_diable)
                }

                findViewById<TextView>(R.id.expireTime).visible()
                findViewById<TextView>(R.id.expireTime).text =
                    vipInfo.expireTime.toDateStr("yyyy/MM/dd到期")
            } else {
                findViewById<TextView>(R.id.expireTime).gone()

                findViewById<TextView>(R.id.yearBtn).apply {
                    setTextColor("#FFFFFF".toColor())
                    isEnabled = true
                    alpha = 1.0f
                    setBackgroundResource(R.drawable.year_btn_bg)
                }
                findViewById<TextView>(R.id.halfYearBtn).apply {
                    isEnabled = true
                    alpha = 1.0f
                    setBackgroundResource(R.drawable.half_year_btn_bg)
                }
            }
        }

        viewModel.yearGood.observe(this) { yearGood ->
            val price = yearGood.price.toFloat() / 100

            val yuanBuilder = SpannableStringBuilder()
            yuanBuilder.append("¥")
            // SPAN_INCLUSIVE_EXCLUSIVE applies the span only to the number; it does not grow over
            // text appended at its end, so only the number is drawn at 1.25 times size.
            yuanBuilder.append(price.toString(), RelativeSizeSpan(1.25f), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            yuanBuilder.append("/一年")
            val string = SpannedString(yuanBuilder)

            findViewById<TextView>(R.id.yearBtn).text = string

            // The listener is replaced on every emission, so a click orders the latest goodsId.
            findViewById<TextView>(R.id.yearBtn).setOnClickListener {
                MobclickAgent.onEvent(this, "Opened-Click")
                WXPay.order(yearGood.goodsId)
            }
        }

        viewModel.halfYearGood.observe(this) { halfYearGood ->
            val price = halfYearGood.price.toFloat() / 100

            val yuanBuilder = SpannableStringBuilder()
            yuanBuilder.append("¥")
            yuanBuilder.append(price.toString(), RelativeSizeSpan(1.25f), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            yuanBuilder.append("/半年")
            val string = SpannedString(yuanBuilder)

            findViewById<TextView>(R.id.halfYearBtn).text = string

            findViewById<TextView>(R.id.halfYearBtn).setOnClickListener {
                MobclickAgent.onEvent(this, "Opened-Click")
                WXPay.order(halfYearGood.goodsId)
            }
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            MobclickAgent.onEvent(this, "Member-Close")
            finish()
        }

        // Opens the agreement page, passing the URL under the key WebViewActivity reads.
        findViewById<TextView>(R.id.vipAgreement).setOnClickListener {
            this.startActivity(
                Intent(
                    this,
                    WebViewActivity::class.java
                ).also {
                    it.putExtra(
                        WebViewActivity.EXTRA_WEB_URL,
                        "https://vip-agreement.example/s/a473fecf-77a7-43d6-9596-75f02d97838a"
                    )
                }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WXPayEvent) {
        // Failed payments are ignored; on success the view model is asked for the VIP state again
        // and the purchase is logged by source.
        if (event.isSuccess) {
            viewModel.getVipState()
            MobclickAgent.onEvent(this, "vip_source" + vipSource.toString())
        }
    }
}
