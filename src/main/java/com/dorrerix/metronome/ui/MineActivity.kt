/*
 * Builds a screen of menu rows spread over four menu layouts, each row opening another activity
 * when its right side is clicked. onCreate adds the rows once, and some click handlers also log a
 * UMeng event. onStart then rewrites the account row and the instrument row from the stored user
 * on every start, so changes made in LoginActivity or InstrumentActivity show when the user
 * returns. onStart relies on onCreate having already added those rows at index 0.
 */
package com.dorrerix.metronome.ui

import android.content.Intent
import android.os.Bundle
import com.dorrerix.base.utils.toColor
import com.dorrerix.metronome.R
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.ui.view.MenuItemView
import com.dorrerix.metronome.utils.UMengEvent
import com.dorrerix.metronome.utils.UserUtil
import com.dorrerix.metronome.wiget.WidgetCourseActivity
import kotlinx.android.synthetic.main.activity_mine.*

class MineActivity : BaseActivity(R.layout.activity_mine) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle("我的")
        UMengEvent("Home-My")
        // Added empty on purpose, because onStart fills this row with the account data and click
        // handler.
        menuLayout1.addMenuItem(MenuItemView(this))

        menuLayout2.addMenuItem(MenuItemView(this).apply {
            setData("我的乐器", rightListener = {
                startActivity(Intent(this@MineActivity, InstrumentActivity::class.java).apply {
                    // This extra is handed to InstrumentActivity when it is opened from this
                    // screen.
                    putExtra("umeng_path", "my")
                })
            })
        })

        menuLayout3.addMenuItem(MenuItemView(this).apply {
            setData("我们的其他应用", rightListener = {
                startActivity(Intent(this@MineActivity, RecommendActivity::class.java))
            })
        })

        menuLayout3.addMenuItem(MenuItemView(this).apply {
            setData("节拍器小组件教程", rightListener = {
                startActivity(Intent(this@MineActivity, WidgetCourseActivity::class.java))
            })
        })

        menuLayout4.addMenuItem(MenuItemView(this).apply {
            setData("反馈意见", rightListener = {
                startActivity(Intent(this@MineActivity, WebViewActivity::class.java).apply {
                    putExtra("extra_web_url", "https://feedback.example/j/feedback")
                })
                UMengEvent("My-Suggests")
            })
        })

        menuLayout4.addMenuItem(MenuItemView(this).apply {
            setData("关于", rightListener = {
                startActivity(Intent(this@MineActivity, AboutActivity::class.java))
                UMengEvent("My-About")
            })
        })

    }

    override fun onStart() {
        super.onStart()
        val userInfo = UserUtil.getUser()
        // A missing user and a missing mobile both become "", and the rest of onStart treats that
        // as logged out.
        val phone = userInfo?.mobile ?: ""
        menuLayout1.getMenu(0).apply {
            // The label reads "Login" when the phone is empty and "Change binding" otherwise, and
            // the phone number is shown as the row's text.
            setData(
                "我的账号",
                if (phone.isNotEmpty()) "更换绑定" else "登录",
                phone,
                rightListener = {
                    startActivity(Intent(this@MineActivity, LoginActivity::class.java))
                }
            )
            // Uses the same empty-phone test as the label, so the color always matches the
            // logged-in state.
            setRightTextColor(if (phone.isEmpty()) "#44DCFA".toColor() else "#AEBDE7".toColor())
        }

        // This is the instrument row added in onCreate. It falls back to blank when there is no
        // user or no instrument name.
        menuLayout2.getMenu(0).setRightText(UserUtil.getUser()?.instrumentName ?: "")
    }

}
