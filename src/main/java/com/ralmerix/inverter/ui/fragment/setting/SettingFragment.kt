package com.ralmerix.inverter.ui.fragment.setting

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.ralmerix.dashcampiickerdate.utils.MeasureUtil
import com.ralmerix.inverter.R
import com.ralmerix.inverter.mvp.base.IPresenter
import com.ralmerix.inverter.ui.fragment.LazyFragment
import com.ralmerix.inverter.ui.fragment.faulty.FragmentFaulty
import com.ralmerix.inverter.utils.hideLoadingDialog

/**
 * 设置↗️
 */
class SettingFragment : LazyFragment<IPresenter>() {
    /**
     * Fragment 类列表（用于标签页管理）
     */
    private val fragments = ArrayList<Class<*>>()
    /**
     * 标签标题列表（显示在标签栏中）
     */
    private val titles = ArrayList<String>()
    /**
     * 步骤指示器点列表（快速设置模式下使用）
     */
    private val stepTabs = ArrayList<TextView>()
    /**
     * Fragment 适配器（用于 ViewPager2）
     */
    private var settingAdapter: SettingAdapter? = null
    /**
     * 快速设置选项布局
     */
    private lateinit var rlQuick: RelativeLayout
    /**
     * 步骤指示器容器
     */
    private lateinit var llStepList: LinearLayout
    /**
     * 底部标签视图列表
     */
    private lateinit var tabViews: List<TextView>
    /**
     * 标题文本视图
     */
    private lateinit var tvTitle: TextView
    /**
     * "上一步"按钮
     */
    private lateinit var tvBack: TextView
    /**
     * "下一步"按钮
     */
    private lateinit var tvNext: TextView
    /**
     * 标签页 ViewPager
     */
    private lateinit var vpSetting: ViewPager2
    /**
     * ViewPager 页面变化回调
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        // This fires for every page change made through setCurrentItem, including tab jumps in
        // full mode. It keeps Back/Next in step with the shown page.
        override fun onPageSelected(position: Int) {
            updateNavigationButtons(position)
        }
    }

    /**
     * 是否处于快速设置模式
     */
    private var isQuickStartMode = false
    /**
     * 标签栏中最后选中的位置
     */
    private var lastSelectPosition = 0
    /**
     * 快速设置当前步骤位置
     */
    private var quickSelectPosition = 0

    companion object {
        /** 点的默认大小（dp） */
        private const val STEP_POINT_SIZE = 20f

        /** 点的边距（px） */
        private const val STEP_MARGIN = 10

        /** 快速设置步骤总数 */
        private const val QUICK_START_STEP_COUNT = 7

        /** 初始位置（标签栏第一个标签） */
        private const val INITIAL_POSITION = 0
    }

    override fun onUserInvisible() {
        // Any loading dialog left open by a child page is closed when this screen stops being
        // visible.
        hideLoadingDialog()
    }

    /**
     * 创建 Fragment 视图
     *
     * 功能：
     * 1. 加载 fragment_setting.xml 布局
     * 2. 返回布局视图
     *
     * @param inflater 布局填充器
     * @param container 父容器
     * @return 加载后的布局视图
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // inflater is asserted non-null, so a null inflater throws here.
        return inflater!!.inflate(R.layout.fragment_setting, container, false)
    }
    /**
     * 初始化视图组件
     *
     * 功能：
     * 1. 绑定所有视图组件
     * 2. 调用基础视图和 ViewPager 初始化
     *
     * @param view 根视图
     */
    override fun initView(view: View) {
        tabViews = listOf(
            view.findViewById(R.id.tvQuick),
            view.findViewById(R.id.tvBattery),
            view.findViewById(R.id.tvGridMode),
            view.findViewById(R.id.tvWorkMode),
            view.findViewById(R.id.tvParallelConnection),
            view.findViewById(R.id.tvPVInput),
            view.findViewById(R.id.tvLoad),
            view.findViewById(R.id.tvAccessories),
            view.findViewById(R.id.tvNetwork),
            view.findViewById(R.id.tvOther),
            view.findViewById(R.id.tvFaulty)

        )

        initBasicViews(view)
        initViewPager(view)
    }
    /**
     * 初始化基础视图
     *
     * 功能：
     * 1. 初始化快速设置布局
     * 2. 初始化步骤列表容器
     * 3. 初始化标题和导航按钮
     *
     * @param view 根视图
     */
    private fun initBasicViews(view: View) {
        rlQuick = view.findViewById(R.id.rl_quick_install)
        llStepList = view.findViewById(R.id.llStepList)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvBack = view.findViewById(R.id.tvBack)
        tvNext = view.findViewById(R.id.tvNext)
    }
    /**
     * 初始化 ViewPager
     *
     * 功能：
     * 1. 设置垂直滚动方向
     * 2. 设置离屏页面数量
     * 3. 禁用用户滑动（通过按钮导航）
     *
     * @param view 根视图
     */
    private fun initViewPager(view: View) {
        vpSetting = view.findViewById<ViewPager2>(R.id.vpSetting).apply {
            orientation = ViewPager2.ORIENTATION_VERTICAL
            setScrollBarFadeDuration(0)
            // Two pages on each side are kept alive, so nearby steps keep their state while the
            // user moves through them.
            offscreenPageLimit = 2
            // Swiping is off, so pages change only through tabs, step dots and the Back/Next
            // buttons. That keeps quickSelectPosition matched to the shown page.
            isUserInputEnabled = false  // 禁用用户输入滑动
        }
    }

    override fun lazyInitData() {
        // The adapter must be attached before the callback and the tab handlers run, because they
        // read vpSetting and fragments. Until handleTabClick(0) runs, fragments is empty and there
        // are no pages.
        initAdapter()
        setupViewPager()
        setupClickListeners()
        initButtonStates()
        // 初始化显示第一个标签（快速设置）
        handleTabClick(INITIAL_POSITION)
    }
    /**
     * 初始化适配器
     *
     * 功能：
     * 1. 创建 SettingAdapter 实例
     * 2. 设置给 vpSetting
     * 3. 保存适配器引用
     *
     * 适配时机：
     * - Fragment 视图创建后调用
     */
    private fun initAdapter() {
        // 初始化适配器
        settingAdapter = SettingAdapter(this, fragments).also {
            vpSetting.adapter = it
        }
    }
    /**
     * 设置 ViewPager
     *
     * 功能：
     * 1. 注册页面切换监听器
     * 2. 监听页面变化，更新导航按钮状态
     *
     * 设置时机：
     * - Fragment 视图创建后调用
     */
    private fun setupViewPager() {
        vpSetting.registerOnPageChangeCallback(pageChangeCallback)
    }
    /**
     * 设置点击监听器
     *
     * 功能：
     * 1. 设置"后退"按钮点击监听器
     * 2. 设置"下一步"按钮点击监听器
     *
     * 导航逻辑：
     * - tvNext: 跳转到下一个步骤
     * - tvBack: 返回到上一个步骤
     *
     * 设置时机：
     * - Fragment 视图创建后调用
     */
    private fun setupClickListeners() {
        tvNext.setOnClickListener { navigateForward() }
        tvBack.setOnClickListener { navigateBackward() }
    }
    /**
     * 初始化按钮状态
     *
     * 功能：
     * 1. 设置标签栏按钮点击监听器
     * 2. 调用 updateUIState 初始化 UI 状态
     *
     * 初始化逻辑：
     * - 遍历 tabViews，为每个标签设置点击监听器
     * - 调用 handleTabClick 处理标签点击
     * - 调用 updateUIState 初始化 UI
     *
     * 设置时机：
     * - setupClickListeners 之后调用
     * - 确保按钮状态在初始化时正确设置
     */
    private fun initButtonStates() {
        tabViews.forEachIndexed { index, button ->
            button.setOnClickListener { handleTabClick(index) }
        }
        // This runs while titles and stepTabs are still empty, so the title becomes "" and no step
        // dot is touched. The real first state comes from handleTabClick right after.
        updateUIState(INITIAL_POSITION)
    }
    /**
     * 处理标签点击事件
     *
     * 功能：
     * 1. 根据标签索引处理不同的业务逻辑
     * 2. 分发到对应的处理方法
     *
     * 业务逻辑：
     * - index == 0: 处理快速设置标签
     * - index == 1: 处理电池设置标签
     * - 其他: 处理普通标签
     *
     * @param index 标签索引
     */
    private fun handleTabClick(index: Int) {
        // Tab 0 rebuilds the quick list, and every other index rebuilds the full list. The page
        // count therefore switches between 7 and 10 on each mode change.
        when(index) {
            0 -> handleQuickSettingTab()
            1 -> handleBatteryTab()
            else -> handleNormalTab(index)
        }
    }
    /**
     * 处理快速设置标签点击
     *
     * 功能：
     * 1. 切换到快速设置模式
     * 2. 初始化快速设置相关数据
     * 3. 更新 UI 显示
     * 4. 切换到快速设置 Fragment
     *
     * 业务逻辑：
     * - 设置 isQuickStartMode 为 true
     * - 调用 initQuickStartFragments() 初始化 Fragment 列表
     * - 调用 initQuickStartSteps() 初始化步骤指示器
     * - 显示快速设置布局
     * - 更新按钮状态
     * - 切换到第一个 Fragment
     * - 更新 UI 状态
     *
     * UI 变化：
     * - 显示步骤指示器和快速设置布局
     * - 切换到快速设置 Fragment（OtherSettingFragment）
     */
    private fun handleQuickSettingTab() {
        // The step position is reset before the list is rebuilt, so Back/Next start from step 0 of
        // the new quick list.
        isQuickStartMode = true
        quickSelectPosition = 0
        initQuickStartFragments()
        initQuickStartSteps()
        showQuickSetting(true)
        updateButtonState(tabViews, 0)
        // The pager is moved to page 0 before updateUIState, which then sets the title and dot for
        // the same position.
        vpSetting.setCurrentItem(0, false)
        updateUIState(0)
    }
    /**
     * 处理电池设置标签点击
     *
     * 功能：
     * 1. 退出快速设置模式
     * 2. 恢复完整 Fragment 列表
     * 3. 更新 UI 显示
     * 4. 切换到电池设置 Fragment
     *
     * 业务逻辑：
     * - 调用 exitQuickStartMode() 恢复完整模式
     * - 更新按钮状态
     * - 隐藏快速设置布局
     * - 切换到第一个 Fragment（电池设置）
     *
     * UI 变化：
     * - 隐藏快速设置布局
     * - 切换到电池设置 Fragment
     */
    private fun handleBatteryTab() {
        exitQuickStartMode()
        updateButtonState(tabViews, 1)
        showQuickSetting(false)
        // Battery is the first entry of the full list, so it is position 0, matching tab index 1
        // minus 1.
        vpSetting.setCurrentItem(0, false)
    }
    /**
     * 处理普通标签点击
     *
     * 功能：
     * 1. 退出快速设置模式
     * 2. 恢复完整 Fragment 列表
     * 3. 更新按钮状态
     * 4. 隐藏快速设置布局
     * 5. 切换到对应的 Fragment
     *
     * 业务逻辑：
     * - 调用 exitQuickStartMode() 恢复完整模式
     * - 更新按钮状态（高亮当前按钮）
     * - 隐藏快速设置布局
     * - 切换到对应的 Fragment（index - 1，因为第一个标签已处理）
     *
     * Fragment 映射：
     * - index 2 → 电网模式设置 Fragment（GridModeFragment）
     * - index 3 → 工作模式设置 Fragment（WorkModeFragment）
     * - index 4 → 并机设置 Fragment（ParallelConnectionFragment）
     * - index 5 → PV输入设置 Fragment（PvInputFragment）
     * - index 6 → 负载设置 Fragment（LoadFragment）
     * - index 7 → Accessories设置 Fragment（AccessoriesFragment）
     * - index 8 → 网络模块 Fragment（NetworkSettingFragment）
     * - index 9 → 其它设置 Fragment（OtherSettingFragment）
     * - index 10 → 故障列表 Fragment（FragmentFaulty）
     *
     * @param index 标签索引（2-10）
     */
    private fun handleNormalTab(index: Int) {
        exitQuickStartMode()
        updateButtonState(tabViews, index)
        showQuickSetting(false)
        // Tab 0 is the quick-setup tab and has no page in the full list, so tabs 1 to 10 map to
        // pages 0 to 9. For example, tab 10 opens page 9, which is FragmentFaulty. Tab 1 takes its
        // own branch but lands on the same page 0.
        vpSetting.setCurrentItem(index - 1, false) // 调整位置索引
    }
    /**
     * 退出快速设置模式
     *
     * 功能：
     * 1. 恢复完整标签页 Fragment 列表
     * 2. 更新适配器显示
     *
     * Fragment 列表（10个）：
     * 0. 电池设置 (BatteryFragment)
     * 1. 电网模式设置 (GridModeFragment)
     * 2. 工作模式设置 (WorkModeFragment)
     * 3. 并机设置 (ParallelConnectionFragment)
     * 4. PV输入设置 (PvInputFragment)
     * 5. 负载设置 (LoadFragment)
     * 6. Accessories设置 (AccessoriesFragment)
     * 7. 网络模块 (NetworkSettingFragment)
     * 8. 其它设置 (OtherSettingFragment)
     * 9. 故障列表 (FragmentFaulty)
     *
     * 使用场景：
     * - 从快速设置模式切换到其他标签页
     * - 点击"Battery Settings"标签
     *
     * 注意事项：
     * - 调用 notifyDataSetChanged() 通知适配器数据变化
     */
    private fun exitQuickStartMode() {
        // The mode flag is cleared together with the list rebuild. The quick layout is hidden
        // separately by the caller.
        isQuickStartMode = false
        fragments.clear()
        fragments.addAll(arrayListOf(
            BatteryFragment::class.java,
            GridModeFragment::class.java,
            WorkModeFragment::class.java,
            ParallelConnectionFragment::class.java,
            PvInputFragment::class.java,
            LoadFragment::class.java,
            AccessoriesFragment::class.java,
            NetworkSettingFragment::class.java,
            OtherSettingFragment::class.java,
            FragmentFaulty::class.java
        ))
        settingAdapter?.notifyDataSetChanged()
    }
    /**
     * 初始化快速设置 Fragment 列表
     *
     * 功能：
     * 1. 清空当前 Fragment 列表
     * 2. 添加快速设置相关 Fragment 类
     * 3. 更新适配器显示
     *
     * Fragment 列表（7个）：
     * 0. 其它设置 (OtherSettingFragment)
     * 1. 电池设置 (BatteryFragment)
     * 2. 电网模式设置 (GridModeFragment)
     * 3. 工作模式设置 (WorkModeFragment)
     * 4. 并机设置 (ParallelConnectionFragment)
     * 5. 负载设置 (LoadFragment)
     * 6. 网络模块 (NetworkSettingFragment)
     *
     * 使用场景：
     * - 从完整模式切换到快速设置模式
     * - 点击"快速设置"标签
     *
     * 注意事项：
     * - 调用 notifyDataSetChanged() 通知适配器数据变化
     */
    private fun initQuickStartFragments() {
        fragments.clear()
        fragments.addAll(
            arrayListOf(
                OtherSettingFragment::class.java,
                BatteryFragment::class.java,
                GridModeFragment::class.java,
                WorkModeFragment::class.java,
                ParallelConnectionFragment::class.java,
                LoadFragment::class.java,
                NetworkSettingFragment::class.java,
            )
        )
        settingAdapter?.notifyDataSetChanged()
    }
    /**
     * 初始化快速设置步骤指示器
     *
     * 功能：
     * 1. 清空当前标题列表和步骤点列表
     * 2. 移除所有已存在的步骤点视图
     * 3. 添加快速设置步骤标题和步骤点
     *
     * 步骤列表（7个）：
     * 1. 其它设置
     * 2. 电池设置
     * 3. 电网模式设置
     * 4. 工作模式设置
     * 5. 并机设置
     * 6. 负载设置
     * 7. 网络模块
     *
     * 业务逻辑：
     * - 使用 addStepTab() 方法添加每个步骤
     * - 每次添加都会自动创建对应的步骤点视图
     * - 步骤点会按顺序编号和样式显示
     *
     * 设计说明：
     * - 步骤与 Fragment 列表一一对应
     * - 点击步骤可以跳转到对应的 Fragment
     * - 步骤点样式表示当前进度
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private fun initQuickStartSteps() {
        // 清空当前状态
        titles.clear()
        // Only the dots this class added are removed, so any other children of llStepList stay in
        // place. The number on each new dot restarts at 1.
        stepTabs.forEach { llStepList.removeView(it) }
        stepTabs.clear()

        listOf(
            R.string.other_setting,
            R.string.battery_mode,
            R.string.grid_mode,
            R.string.work_mode,
            R.string.parallel_connection,
            R.string.load_output,
            R.string.wifi_4g_network,
        ).forEach { titleRes ->
            addStepTab(getString(titleRes))
        }
    }
    /**
     * 添加步骤标签
     *
     * 功能：
     * 1. 添加步骤标题到 titles 列表
     * 2. 创建对应的步骤点视图
     * 3. 将步骤点添加到步骤列表容器中
     *
     * @param title 步骤标题文本
     *
     * 业务逻辑：
     * - titles.add(title)：保存步骤标题
     * - stepTabs.add(): 创建步骤点视图
     * - llStepList.addView: 将步骤点添加到容器中
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private fun addStepTab(title: String) {
        titles.add(title)
        stepTabs.add(
            createStepPoint((stepTabs.size + 1).toString()).also {
                llStepList.addView(it)
            }
        )
    }
    /**
     * 创建步骤点视图
     *
     * 功能：
     * 1. 创建 TextView 作为步骤点
     * 2. 设置布局参数和尺寸
     * 3. 设置样式和背景
     *
     * @param text 步骤点文本（通常为数字编号）
     * @return 创建的步骤点视图
     *
     * 样式设置：
     * - 宽度：STEP_POINT_SIZE dp
     * - 高度：STEP_POINT_SIZE dp
     * - 文本颜色：白色
     * - 背景：浅色圆点样式
     * - 对齐方式：居中
     * - 边距：左边 STEP_MARGIN px
     *
     * 注意事项：
     * - 使用 MeasureUtil.dp2px() 转换尺寸单位
     * - 使用 apply 块链式调用配置视图
     */
    private fun createStepPoint(text: String) = TextView(requireContext()).apply {
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,  // width
            ViewGroup.LayoutParams.WRAP_CONTENT   // height
        ).apply {
            leftMargin = STEP_MARGIN               // leftMargin
        }
        // setWidth/setHeight fix the size in pixels and override the WRAP_CONTENT params, so every
        // dot is a square STEP_POINT_SIZE dp wide. The left margin, by contrast, is raw pixels and
        // is not scaled by density.
        width = MeasureUtil.dp2px(requireActivity(), STEP_POINT_SIZE)
        height = MeasureUtil.dp2px(requireActivity(), STEP_POINT_SIZE)
        setTextColor(ContextCompat.getColor(context, R.color.white))
        background = ContextCompat.getDrawable(context, R.drawable.shaper_light_point)
        this.text = text
        gravity = Gravity.CENTER
    }
    /**
     * 更新 UI 状态
     *
     * 功能：
     * 1. 更新标题文本
     * 2. 更新标签状态
     * 3. 更新页面位置
     *
     * @param position 目标位置（标签栏位置）
     */
    private fun updateUIState(position: Int) {
        // In quick mode, titles, stepTabs and the pages are built in the same order with 7 entries
        // each. That lets one position index all three. An index outside titles clears the title
        // instead of throwing.
        tvTitle.text = titles.getOrNull(position) ?: ""
        updateTabState(position)
        vpSetting.setCurrentItem(position, false)
    }
    /**
     * 导航到下一步
     *
     * 功能：
     * 1. 检查是否可以前进
     * 2. 增加快速设置步骤位置
     * 3. 更新 UI 状态
     * 4. 处理步骤验证
     *
     * 业务逻辑：
     * - 检查 quickSelectPosition < fragments.size - 1
     * - 增加 quickSelectPosition
     * - 调用 updateUIState 更新 UI
     * - 调用 handleStepValidation 处理步骤验证
     *
     * 边界处理：
     * - 如果已是最后一步，不执行操作
     */
    private fun navigateForward() {
        // This keeps quickSelectPosition within 0..fragments.size-1. In quick mode that is steps 0
        // to 6.
        if (quickSelectPosition < fragments.size - 1) {
            quickSelectPosition++
            updateUIState(quickSelectPosition)
            handleStepValidation(quickSelectPosition)
        }
    }
    /**
     * 导航到上一步
     *
     * 功能：
     * 1. 检查是否可以后退
     * 2. 减少快速设置步骤位置
     * 3. 更新 UI 状态
     *
     * 业务逻辑：
     * - 检查 quickSelectPosition > 0
     * - 减少 quickSelectPosition
     * - 调用 updateUIState 更新 UI
     * - 调用 handleStepValidation 处理步骤验证
     *
     * 边界处理：
     * - 如果已是第一步，不执行操作
     */
    private fun navigateBackward() {
        if (quickSelectPosition > 0) {
            quickSelectPosition--
            updateUIState(quickSelectPosition)
            handleStepValidation(quickSelectPosition)
        }
    }
    /**
     * 跳转到指定索引
     *
     * 功能：
     * 1. 处理步骤点点击跳转
     * 2. 验证索引有效性
     * 3. 更新快速设置步骤位置
     * 4. 更新 UI 状态
     *
     * @param index 目标索引（步骤位置）
     *
     * 业务逻辑：
     * - 检查 index 是否在有效范围内（0 <= index <= fragments.size - 1）
     * - 设置 quickSelectPosition = index
     * - 调用 updateUIState 更新 UI
     * - 调用 handleStepValidation 处理步骤验证
     *
     * 边界处理：
     * - 如果 index > fragments.size - 1，不执行操作
     * - 如果 index < 0，不执行操作
     *
     * 使用场景：
     * - 用户点击步骤点直接跳转
     */
    private fun navigateIndex(index: Int) {
        // This guards against dot indexes left over from a different list size. An out-of-range
        // index changes nothing.
        if (index <= fragments.size - 1 && index >= 0) {
            quickSelectPosition = index
            updateUIState(index)
            handleStepValidation(quickSelectPosition)
        }
    }
    /**
     * 处理步骤验证
     *
     * 功能：
     * 1. 根据当前步骤更新"下一步"按钮状态
     *
     * @param position 当前步骤位置
     *
     * 业务逻辑：
     * - 最后一步：隐藏"下一步"按钮
     * - 其他步骤：恢复"下一步"文本和点击事件（navigateForward）
     */
    private fun handleStepValidation(position: Int) {

        // This only hides Next on the last step. Showing it again is left to
        // updateNavigationButtons, which runs from the page-change callback.
        when(position) {
            fragments.lastIndex -> {
                tvNext.visibility = View.GONE
            }
            else -> {
                // 恢复正常按钮
                tvNext.text = "Next"
                tvNext.setOnClickListener { navigateForward() }
            }
        }
    }
    /**
     * 更新标签状态
     *
     * 功能：
     * 1. 遍历所有标签视图
     * 2. 根据当前选中位置更新标签样式
     * 3. 设置每个标签的点击监听器
     *
     * @param currentPosition 当前选中的标签位置
     *
     * 业务逻辑：
     * - 遍历 stepTabs 中的每个标签
     * - 比较当前标签位置与选中位置
     * - 选中标签：使用 shaper_point 背景
     * - 未选中标签：使用 shaper_light_point 背景
     * - 为每个标签设置点击监听器（调用 navigateIndex）
     *
     * 样式说明：
     * - shaper_point：选中状态样式（深色背景）
     * - shaper_light_point：未选中状态样式（浅色背景）
     */
    private fun updateTabState(currentPosition: Int) {
        // Listeners are set again on every update. Each dot jumps to its own index through
        // navigateIndex, which checks the range.
        stepTabs.forEachIndexed { index, tab ->
            val isSelected = currentPosition == index
            tab.background = ContextCompat.getDrawable(
                requireContext(),
                if (isSelected) R.drawable.shaper_point else R.drawable.shaper_light_point
            )
            // index is captured per dot, so a tap on dot n selects step n even after later
            // rebuilds of the list.
            tab.setOnClickListener { navigateIndex(index) }
        }
    }
    /**
     * 更新按钮状态
     *
     * 功能：
     * 1. 遍历所有按钮视图
     * 2. 根据当前选中位置更新按钮样式
     *
     * @param buttons 按钮视图列表
     * @param currentPosition 当前选中的按钮位置
     *
     * 业务逻辑：
     * - 遍历 buttons 中的每个按钮
     * - 比较当前按钮位置与选中位置
     * - 选中按钮：使用主题色背景
     * - 未选中按钮：使用默认背景色
     *
     * 样式说明：
     * - 选中按钮：colorPrimary（主题色）
     * - 未选中按钮：bottom_menu_layout_color（默认背景色）
     */
    private fun updateButtonState(buttons: List<TextView>, currentPosition: Int) {
        // The position here is the tab-bar index, 0 to 10, not the page index. Exactly one tab
        // gets colorPrimary, or none if the position is out of range.
        buttons.forEachIndexed { index, button ->
            val isSelected = index == currentPosition
            val colorResId = if (isSelected) R.color.colorPrimary
            else R.color.bottom_menu_layout_color
            button.setBackgroundColor(ContextCompat.getColor(requireContext(), colorResId))
        }
    }
    /**
     * 更新导航按钮状态
     *
     * 功能：
     * 1. 根据当前页面位置更新"后退"和"下一步"按钮可见性
     * 2. 处理"下一步"按钮的文本和点击事件
     *
     * @param position 当前页面位置
     *
     * 业务逻辑：
     * - 第一页（position == 0）：
     *   - 隐藏"后退"按钮
     *   - 显示"下一步"按钮
     *   - 设置为"下一步"文本
     *   - 设置点击事件为 navigateForward
     * - 最后一页（position == fragments.lastIndex）：
     *   - 显示"后退"按钮
     *   - 隐藏"下一步"按钮
     * - 中间页面：
     *   - 显示"后退"和"下一步"按钮
     *   - 设置为"下一步"文本
     *   - 设置点击事件为 navigateForward
     *
     * UI 说明：
     * - 确保用户可以正确导航
     * - 最后一页不显示"下一步"按钮，避免误操作
     */
    private fun updateNavigationButtons(position: Int) {
        when(position) {
            // The 0 branch is checked first. If the list had only one page, Back would be hidden
            // and Next would stay visible.
            0 -> {
                tvBack.visibility = View.GONE
                tvNext.visibility = View.VISIBLE
                tvNext.text = "Next"
                tvNext.setOnClickListener { navigateForward() }
            }
            // fragments.lastIndex is read at call time, so the last page is 6 in quick mode and 9
            // in full mode.
            fragments.lastIndex -> {
                tvBack.visibility = View.VISIBLE
                tvNext.visibility = View.GONE
            }
            else -> {
                tvBack.visibility = View.VISIBLE
                tvNext.visibility = View.VISIBLE
                tvNext.text = "Next"
                tvNext.setOnClickListener { navigateForward() }
            }
        }
    }
    /**
     * 显示导航按钮
     *
     * 功能：
     * 1. 设置"后退"按钮可见性
     * 2. 设置"下一步"按钮可见性
     *
     * @param showBack 是否显示"后退"按钮
     * @param showNext 是否显示"下一步"按钮
     *
     * 使用场景：
     * - 控制导航按钮显示/隐藏
     */
    private fun showNavigationButtons(showBack: Boolean = true, showNext: Boolean = true) {
        tvBack.visibility = if (showBack) View.VISIBLE else View.GONE
        tvNext.visibility = if (showNext) View.VISIBLE else View.GONE
    }
    /**
     * 显示快速设置布局
     *
     * 功能：
     * 1. 控制快速设置布局的显示/隐藏
     *
     * @param show 是否显示快速设置布局
     *
     * 使用场景：
     * - 进入快速设置模式时显示
     * - 切换到其他标签页时隐藏
     */
    private fun showQuickSetting(show: Boolean) {
        // GONE also removes the layout's space, so the pager can use the freed area in full mode.
        rlQuick.visibility = if (show) View.VISIBLE else View.GONE
    }
    override fun onDestroyView() {
        // The callback is a field and is registered again in lazyInitData. Unregistering it here
        // stops it from touching views after they are destroyed.
        vpSetting.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onDestroyView()
    }

    override fun initInjector(): IPresenter? {
        return null
    }
    override fun onUserVisible() {
    }

    /**
     * 设置 Fragment 适配器（内部类）
     *
     * 功能：
     * 1. 管理 SettingFragment 中显示的各个 Fragment 类
     * 2. 根据 Fragment 类列表创建 Fragment 实例
     * 3. 为 Fragment 生成 ID
     *
     * 使用场景：
     * - 在 SettingFragment 中作为 ViewPager2 的适配器
     * - 管理底部标签栏切换的 Fragment 实例
     *
     * @param fragment 宿主 Fragment
     * @param fragmentClasses Fragment 类列表
     *
     * 特点：
     * - 支持动态 Fragment 列表
     * - 自动创建和销毁 Fragment 实例
     */
    inner class SettingAdapter(
        fragment: Fragment,
        private val fragmentClasses: ArrayList<Class<*>>
    ) : FragmentStateAdapter(fragment) {
        /**
         * 获取页面总数
         *
         * @return Fragment 类列表的大小
         */
        override fun getItemCount(): Int = fragmentClasses.size
        /**
         * 创建 Fragment 实例
         *
         * 功能：
         * 1. 获取 Fragment 类列表中指定位置的类
         * 2. 使用反射创建 Fragment 实例（newInstance）
         *
         * @param position Fragment 位置
         * @return 创建的 Fragment 实例
         *
         * 业务逻辑：
         * - 从 fragmentClasses 中获取 Fragment 类
         * - 调用 newInstance() 创建 Fragment 实例
         */
        override fun createFragment(position: Int): Fragment {
            // Each class must have a public no-argument constructor and extend Fragment. If it
            // does not, newInstance or the cast throws when the page is first bound.
            return fragmentClasses[position].newInstance() as Fragment
        }
        /**
         * 获取 Fragment 的 ID
         *
         * 功能：
         * 1. 使用 Fragment 类名的 hash 值加上位置编号
         *
         * @param position Fragment 位置
         * @return ID（Long 类型）
         *
         * 业务逻辑：
         * - 获取 Fragment 类名的 hashCode
         * - 加上位置编号（position）
         * - 返回计算结果
         *
         * 设计说明：
         * - 在动态修改 Fragment 列表时区分不同 Fragment
         */
        override fun getItemId(position: Int) =
            fragmentClasses[position].name.hashCode() + position.toLong()

        override fun containsItem(itemId: Long) = fragmentClasses.indices.any { getItemId(it) == itemId }
    }
}
