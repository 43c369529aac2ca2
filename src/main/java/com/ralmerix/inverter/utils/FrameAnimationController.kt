/*
 * Plays a list of drawable frames on an ImageView by animating an integer index with ValueAnimator
 * and setting the matching image resource on each update. start() cancels any running animator and
 * builds a new one from the first index to the last, or from the last to the first when isReverse
 * is set. toggleDirection flips that flag, restarts, and seeks so the shown frame stays roughly in
 * place. Config is read only when an animator is built, so configure affects the next start, not a
 * running animation. The isPaused flag also gates the update listener.
 */
package com.ralmerix.inverter.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import kotlin.math.abs

/**
 * 带反转控制的帧动画系统
 * @param imageView 目标视图
 * @param frameResources 帧资源ID列表
 * @param interval 帧间隔（毫秒）
 */
class FrameAnimationController(
    private val imageView: ImageView,
    private val frameResources: List<Int>,
    private val interval: Int = 300
) {
    // 配置类（数据封装）
    data class Config(
        var loopCount: Int = -1,
        var interpolator: TimeInterpolator = LinearInterpolator(),
        var onStart: (() -> Unit)? = null,
        var onEnd: (() -> Unit)? = null
    )

    // 内部状态变量
    private var animator: ValueAnimator? = null
    private var isReverse = false
    private var isPaused = false
    private var currentFrame = 0
    private var config = Config()

    /**
     * 注入配置（DSL风格）
     * @param block 配置代码块
     */
    fun configure(block: Config.() -> Unit) {
        // The whole Config is replaced, so any field not set in the block reverts to its default.
        // A loopCount of -1 is ValueAnimator.INFINITE.
        config = Config().apply(block)
    }

    /**
     * 创建动画核心
     * @param start 起始帧
     * @param end 目标帧
     * @return 配置完毕的动画器
     */
    private fun createAnimator(start: Int, end: Int) = ValueAnimator.ofInt(start, end).apply {
        // Duration counts frames inclusively. With 5 frames and an interval of 300, indices 0..4
        // give (4 + 1) * 300 = 1500 ms.
        duration = calculateDuration(start, end)
        interpolator = config.interpolator
        repeatCount = config.loopCount

        addUpdateListener { animation ->
            if (!isPaused) {
                // The animated value comes from ofInt, so it is used directly as an index into
                // frameResources.
                currentFrame = animation.animatedValue as Int
                imageView.setImageResource(frameResources[currentFrame])
            }
        }

        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                config.onStart?.invoke()
            }

            // ValueAnimator also calls onAnimationEnd after cancel(), so stop(), and every restart
            // through start(), invokes onEnd.
            override fun onAnimationEnd(animation: Animator) {
                config.onEnd?.invoke()
            }
        })
    }

    /**
     * 启动动画
     */
    fun start() {
        // Cancelling first keeps two animators from writing frames into the same ImageView.
        stop()
        val (start, end) = if (isReverse) {
            frameResources.lastIndex to 0
        } else {
            0 to frameResources.lastIndex
        }
        animator = createAnimator(start, end).also { it.start() }
    }

    /**
     * 执行反转
     */
    fun toggleDirection() {
        // 记录反转前的进度
        val progress = animator?.animatedFraction ?: 0f
        // The progress above must be read before start() replaces the animator it came from.
        isReverse = !isReverse
        start()  // 重新启动动画
        animator?.apply {
            // Seeks to the mirrored point. If the old run was 30% through 0→4 (index about 1.2),
            // the reversed 4→0 run starts at 70%, which is 4 - 0.7 * 4 = 1.2. This holds with a
            // linear interpolator.
            currentPlayTime = (duration * (1 - progress)).toLong()
        }
    }

    // 停止动画
    fun stop() {
        animator?.cancel()
        isPaused = false
    }

    // 暂停动画
    fun pause() {
        // The flag stops the update listener from changing frames even if an update still arrives.
        isPaused = true
        animator?.pause()
    }

    // 恢复动画
    fun resume() {
        isPaused = false
        animator?.resume()
    }

    // 动态计算时长
    private fun calculateDuration(start: Int, end: Int): Long {
        return (abs(end - start).plus(1) * interval).toLong()
    }
}
