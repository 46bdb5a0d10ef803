/*
 * Shows a horizontal carousel of recommended books and a scrolling detail panel for the book at
 * the centre of the carousel. The list arrives through an IntentDataHelper key set by start.
 * doOnCreated takes the list back, seeds the shelf map, builds the views, and opens the pager at
 * the adapter's middle position. Each page selection leads to bindCurrentBook, which fills the
 * detail views and asks the view model for first-chapter text. View-model LiveData callbacks, the
 * scroll listener and clicks all share currentBook and bookshelfStatus, and these two values
 * decide whether the add-to-shelf controls are shown.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.math.MathUtils
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.InitialMargin
import com.tormelin.component.systembar.InitialPadding
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.BookshelfTopRecommendBook
import com.tormelin.ereader.model.LocalBookStatus
import com.tormelin.ereader.model.LocalEndBookRecommendChapterParseResult
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.ui.adapter.BookshelfRecommendBookListAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.IntentDataHelper
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.BookshelfRecommendViewModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlin.math.abs
import kotlin.math.min

class BookshelfRecommendActivity : BaseBizActivity(), View.OnClickListener {

    private lateinit var rootView: View
    private lateinit var toolbarView: View
    private lateinit var backBtn: ImageView
    private lateinit var titleView: TextView
    private lateinit var floatBtn: ImageView

    private lateinit var scrollView: NestedScrollView
    private lateinit var bookCoverView: ImageView
    private lateinit var bookNameView: TextView
    private lateinit var authorNameView: TextView
    private lateinit var tagView: TextView

    private lateinit var bookViewPager:ViewPager2

    private lateinit var scoreView: TextView
    private lateinit var ratingBarView: AppCompatRatingBar
    private lateinit var readingCountView: TextView

    private lateinit var bookDescView: TextView
    /**
     * Saved from the layout in initViews, so that setBookDescription can restore the original
     * spacing after an RTL book zeroed the extra spacing.
     */
    private var lineSpacingExtra = 0f
    private var lineSpacingMultiplier = 1.0f

    private lateinit var chapterNameView: TextView
    private lateinit var chapterContentView: TextView

    private lateinit var operateGroupView: View
    private lateinit var startReadButton: TextView
    private lateinit var addToBookshelfButton: ImageView

    private var bookList: ArrayList<BookshelfTopRecommendBook> = arrayListOf() //推荐列表

    private var bookshelfStatus: HashMap<String,Boolean> = hashMapOf()//key: bookId，value:是否已在书架

    /**
     * Null until the first delayed bindCurrentBook runs, so click and refresh paths do nothing
     * before then.
     */
    private var currentBook: BookshelfTopRecommendBook?=null

    /**
     * Scroll distance, in dp, at which updateToolbarAlpha switches from the transparent toolbar to
     * the solid one.
     */
    private val titleShowOffset: Int = getDp(300)

    /**
     * The view model is created on first access, which for this class is observeViewModel in
     * doOnCreated.
     */
    private val viewModelLazy: Lazy<BookshelfRecommendViewModel> = lazy {
        createViewModel()
    }

    private val viewModel: BookshelfRecommendViewModel
        get() = viewModelLazy.value

    private fun createViewModel(): BookshelfRecommendViewModel {
        return getViewModel(BookshelfRecommendViewModel::class.java)
    }

    /**
     * Every observer is bound to this activity's lifecycle, so callbacks stop once it is
     * destroyed.
     */
    private fun observeViewModel() {
        viewModel.bookStatusLiveData.observe(this) { localBookStatus ->
            onBookStatusChanged(localBookStatus)
        }
        viewModel.bookshelfBooks.observe(this){
            onBookshelfListChanged(it)
        }
        viewModel.addToBookshelfLiveData.observe(this){
            onBookAddedToShelf(it)
        }

        viewModel.readIntentionLiveData.observe(this){
            onReadIntentionReady(it)
        }
        viewModel.unPeekResultLiveData.observe(this){
            onChapterContentParsed(it)
        }
    }

    private fun onChapterContentParsed(result: LocalEndBookRecommendChapterParseResult) {
        // A parse result for any book other than the one now shown is dropped, because the user
        // may have swiped on before the content arrived.
        if (currentBook != null && currentBook?.bookId == result.bookId) {
            chapterContentView.text = result.content
        }
        // The chapter text changes the content height, so the toolbar state is checked again after
        // the next layout.
        scrollView.post { updateToolbarAlpha() }
    }

    private fun onReadIntentionReady(data: ReadIntentionData?) {
        if(data==null){
            return
        }
        // A valid intention opens the reader and closes this screen; a null one leaves the screen
        // as it is.
        ReadBookActivity.start(this,data)
        finish()
    }

    private fun onBookAddedToShelf(bookId: String) {
        AppBizUtils.showAddToBookshelfToast()
        bookshelfStatus[bookId]=true
        refreshAddButtonVisibility()
    }

    private fun onBookshelfListChanged(entities: ArrayList<BookshelfBook>) {
        // The map is rebuilt from the full shelf list, so any book not in the list reads as not on
        // the shelf, because lookups default to false.
        bookshelfStatus.clear()
        entities.forEach {
            bookshelfStatus[it.bookId]=true
        }
        refreshAddButtonVisibility()
    }

    private fun onBookStatusChanged(status: LocalBookStatus) {
        bookshelfStatus[status.bookId]=status.inBookshelf
        refreshAddButtonVisibility()
    }


    companion object {
        /**
         * Matches two or more line breaks in a row (CRLF, CR or LF), each possibly followed by
         * tabs or spaces. formatDescription replaces each run with one newline, so "a\n  \n\nb"
         * becomes "a\nb", while a single "a\nb" is left as it is.
         */
        private val newlineRegex = Regex("(?:\\r\\n|\\r|\\n)[\\t ]*(?:(?:\\r\\n|\\r|\\n)[\\t ]*)+")

        /**
         * Invoke this method to start this activity.
         *
         * @param context The context used to do {@link android.app.Activity#startActivity}
         */
        fun start(context: Context?, bookList: ArrayList<BookshelfTopRecommendBook>) {
            // A null context or an empty list starts nothing. The list itself is held by
            // IntentDataHelper, and only its key travels in the intent.
            if (context == null) {
                return
            }
            if(bookList.isEmpty()){
                return
            }
            val dataKey = IntentDataHelper.putExtra(bookList,"bookshelfTopRecommendBookList")
            context.startActivity(Intent(context, BookshelfRecommendActivity::class.java).apply {
                putExtra("bookshelfTopRecommendBookListKey", dataKey)
            })
        }
    }

    override fun initSystemBar() {
        mSystemBar.run {
            this.startImmersiveMode(navigationBarColor = Color.BLACK)
            this.setStatusBarTextColorDark(false)
            this.setNavigationBarTextColorDark( false)
        }
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        val dataKey = intent?.getStringExtra("bookshelfTopRecommendBookListKey")
        // Without a key or a non-empty list, the screen finishes before initViews runs, so the
        // lateinit views stay unset.
        if(dataKey.isNullOrEmpty()){
            finish()
            return
        }
        // The cast result is stored as-is, and bookshelfStatus is seeded from each book's own
        // inBookshelf flag until view-model data replaces it.
        val list = IntentDataHelper.takeExtra(dataKey) as ArrayList<BookshelfTopRecommendBook>?
        if(list.isNullOrEmpty()){
            finish()
            return
        }
        this.bookList = list
        bookList.forEach {
            bookshelfStatus.put(it.bookId,it.inBookshelf)
        }

        initViews()
        rootView.doOnApplyWindowInsets { insets, initialPadding, initialMargin ->
            applyWindowInsets(insets, initialPadding, initialMargin)
        }

        observeViewModel()

        adapter.setData(bookList)
        // Moving to the middle position without animation fires onPageSelected, which binds the
        // first book after its delay.
        bookViewPager.setCurrentItem(adapter.getMiddlePosition(),false)
        // The first toolbar check is posted so that it reads scrollY after layout.
        scrollView.post { updateToolbarAlpha() }

    }

    private fun initViews() {
        rootView = this.findViewById(R.id.rootView)
        toolbarView = this.findViewById(R.id.toolbarView)
        backBtn = this.findViewById(R.id.backBtn)
        titleView = this.findViewById(R.id.titleView)
        floatBtn = this.findViewById(R.id.floatBtn)

        scrollView = this.findViewById(R.id.scrollView)

        bookCoverView = this.findViewById(R.id.bookCoverView)
        bookNameView = this.findViewById(R.id.bookNameView)
        authorNameView = this.findViewById(R.id.authorNameView)
        tagView = this.findViewById(R.id.tagView)

        bookViewPager = this.findViewById(R.id.bookViewPager)

        scoreView = this.findViewById(R.id.scoreView)
        ratingBarView = this.findViewById(R.id.ratingBarView)
        readingCountView = this.findViewById(R.id.readingCountView)

        bookDescView = this.findViewById(R.id.bookDescView)
        lineSpacingExtra = bookDescView.lineSpacingExtra
        lineSpacingMultiplier = bookDescView.lineSpacingMultiplier

        chapterNameView = this.findViewById(R.id.chapterNameView)
        chapterContentView = this.findViewById(R.id.chapterContentView)

        operateGroupView = this.findViewById(R.id.operateGroupView)
        startReadButton = this.findViewById(R.id.startReadBtn)
        addToBookshelfButton = this.findViewById(R.id.addToBookshelfBtn)


        //禁用ViewPager2的嵌套滑动
        bookViewPager.isNestedScrollingEnabled=false

        //初始化标题栏透明度并监听滚动
        toolbarView.setBackgroundColor(resources.getColor(R.color.transparent))
        backBtn.setOnClickListener(this)
        titleView.alpha = 0f
        // Every scroll change re-evaluates the toolbar, title, operate group and float button.
        scrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, _: Int, _: Int, _: Int ->
            updateToolbarAlpha()
        }

        //配置 ViewPager2
        adapter.setOnItemClickListener(object :
            BookshelfRecommendBookListAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BookshelfRecommendBookListAdapter,
                view: View,
                position: Int
            ) {
                val data = this@BookshelfRecommendActivity.adapter.getItem(position)
                if(data==null){
                    return
                }
                // Tapping a side page only scrolls it to the centre. Tapping the page already
                // centred (diff 0) opens its readOnlineHref.
                val diff = position-bookViewPager.currentItem
                val abs = abs(diff)
                if(abs>0){
                    bookViewPager.setCurrentItem(position,true)
                }else{
                    val readOnlineHref = data.readOnlineHref
                    com.tormelin.ereader.util.NdActionUtil.openAction(
                        this@BookshelfRecommendActivity,readOnlineHref
                    )
                }

            }
        })
        val pageTransformer =object :ViewPager2.PageTransformer{
            override fun transformPage(page: View, position: Float) {
                try{
                    // The view holder is read from a view tag. Any exception here, such as a page
                    // without that tag, is swallowed and the page keeps its previous transform.
                    val holder = page.getTag(R.id.view_tag_bookshelf_recommend_view_holder) as BookshelfRecommendBookListAdapter.BookshelfRecommendBookListViewHolder

                    applyPageTransform(page, position,holder.bookContainer)
                    // Pages within half a page of the centre get the selected background. Others
                    // get a translucent dark mask, so exactly one page looks selected while a
                    // swipe passes its midpoint.
                    if(abs(position)<=0.5f){
                        holder.maskView.setBackgroundResource(R.drawable.bookshelf_recommend_list_item_selected_bg)
                    } else{
                        holder.maskView.setBackgroundColor(Color.parseColor("#33000000"))
                    }

                }catch (e:Exception){

                }

            }

        }
        bookViewPager.adapter=adapter
        bookViewPager.setPageTransformer(pageTransformer)
        bookViewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Six pages on each side stay attached, so the transformer can place the shrunken
        // neighbours that show beside the centre book.
        bookViewPager.offscreenPageLimit = 6
        bookViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The bind runs 300 ms after selection and reads currentItem at that moment, so
                // each quick swipe posts its own bind and each of those binds the page that is
                // current when its delay ends.
                bookViewPager.postDelayed({
                    bindCurrentBook()
                }, 300)

            }
        })
        floatBtn.visibility = View.VISIBLE
        floatBtn.setOnClickListener(this)

        operateGroupView.visibility=View.GONE
        startReadButton.setOnClickListener(this)
        addToBookshelfButton.setOnClickListener(this)

    }

    //成员变量中的页面组件点击事件
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }

            R.id.floatBtn ->{
                // The float button and addToBookshelfBtn make the same call. The result comes back
                // through addToBookshelfLiveData, which updates bookshelfStatus and the visible
                // buttons.
                currentBook?.apply { viewModel.addToBookshelf(bookId,"1") }
            }
            R.id.switchBookBtn->{
                bookViewPager.apply {
                   // Moves to the next page without animation, which still triggers the delayed
                   // bind through onPageSelected.
                   setCurrentItem(currentItem + 1, false)
                }
            }

            R.id.addToBookshelfBtn ->{
               currentBook?.apply { viewModel.addToBookshelf(bookId,"1") }
            }

            R.id.startReadBtn -> {
               currentBook?.apply {
                   NdActionUtil.openAction(
                       this@BookshelfRecommendActivity,this.readOnlineHref
                   )
               }
            }

            R.id.gotoBookshelfBtn ->{
                MainActivity.start(this@BookshelfRecommendActivity)
            }
        }

        // Reports the click to the analytics SDK after the action, for every view id, including
        // ids that match no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private val adapter =BookshelfRecommendBookListAdapter()
    private fun bindCurrentBook() {
        val position =  bookViewPager.currentItem
        // adapter.getItem may return null for the position, in which case nothing is bound and
        // currentBook becomes null.
        currentBook = adapter.getItem(position)
        val bookItem = currentBook?:return

        titleView.text = bookItem.bookName
        bookNameView.text=bookItem.bookName

        bookCoverView.loadImage(
            bookItem.coverImgUrl,
            R.drawable.default_book_cover_icon,
            0,
            0,
            true,
            false,
            true,
            true
        )

        authorNameView.text  = bookItem.author
        if(!bookItem.categoryName.isNullOrBlank()){
            tagView.visibility=View.VISIBLE
            tagView.text=bookItem.categoryName
        }else{
            tagView.visibility=View.GONE
        }
        scoreView.text=bookItem.score
        // A score that does not parse as a float, such as an empty string, leaves the rating bar
        // at 0 while scoreView still shows the raw text.
        try {
            ratingBarView.rating=bookItem.score.toFloat()
        }catch (e:Exception){
            ratingBarView.rating=0f
        }

        readingCountView.text=bookItem.readNumStr

        setBookDescription(formatDescription(bookItem.introduction))

        val formattedChapterName = BookChapterManager.stripLeadingTag(bookItem.firstChapterName).trim()
        chapterNameView.text=formattedChapterName
        // Clears the previous book's chapter so it does not stay visible until getChapterContent
        // delivers the new text through onChapterContentParsed.
        chapterContentView.text=""
        //初始化右侧按钮状态
        refreshAddButtonVisibility()
        viewModel.getChapterContent(bookItem.bookId, bookItem.firstChapterUrl)

    }

    private fun setBookDescription(description: CharSequence) {
        val isRtl = CDLanguageBizManager.isCurrentRtlLanguage()
        // RTL languages use no extra line spacing. Other languages use the spacing captured from
        // the layout, with the multiplier kept in both cases.
        val targetSpacingAdd = if (isRtl) 0f else lineSpacingExtra
        bookDescView.setLineSpacing(targetSpacingAdd, lineSpacingMultiplier)
        bookDescView.maxLines = 5
        bookDescView.text = description
        // After layout, the listener limits maxLines to the lines whose bottoms fit inside the
        // view's inner height. For example, with 100 px available and line bottoms at 30, 60, 90
        // and 120, lines is 3 and maxLines becomes 3. It never goes below 1.
        bookDescView.viewTreeObserver.addOnPreDrawListener(object : android.view.ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val observer = bookDescView.viewTreeObserver
                // The listener removes itself first, so it runs once per description.
                if (observer.isAlive) {
                    observer.removeOnPreDrawListener(this)
                }
                val layout = bookDescView.layout ?: return true
                val tv = bookDescView
                val availableHeight = tv.height - tv.totalPaddingTop - tv.totalPaddingBottom
                val maxLines = 5
                val lineCount = layout.lineCount
                val linesToShow = minOf(maxLines, lineCount)
                var lines = 0
                for (i in 0 until linesToShow) {
                    if (layout.getLineBottom(i) <= availableHeight) {
                        lines++
                    } else {
                        break
                    }
                }
                if (lines < linesToShow) {
                    bookDescView.maxLines = maxOf(1, lines)
                    // Returning false cancels this frame, so the view is drawn again with the
                    // reduced line limit instead of showing a cut-off line.
                    return false
                }
                return true
            }
        })
    }

    //刷新右侧add2bookshelf按钮显示
    private fun refreshAddButtonVisibility() {
        val bookId = currentBook?.bookId?:return
        // A book with no entry in the map counts as not on the shelf.
        val inBookshelf = bookshelfStatus[bookId]?:false
        if (inBookshelf) {
            addToBookshelfButton.visibility=View.GONE
        } else {
            addToBookshelfButton.visibility=View.VISIBLE
        }
        updateToolbarAlpha()
    }


    private fun applyPageTransform(page: View, position: Float,bookContainer:View) {
        val isRtl = page.isConfigurationRtl()
        val parentWidth = (page.parent as View).width
        val pageWidthPx = if (parentWidth > 0) {
            parentWidth
        } else {
            DisplayUtil.getScreenWidth(page.context.applicationContext)
        }

        val absPosition = abs(position)
        val scaleOutScale = 0.79f
        // The scale shrinks linearly from 1 at the centre to 0.79 at one page away, and stays at
        // 0.79 beyond that. For example, at position 0.5 the scale is 1 - 0.5 × 0.21 = 0.895.
        var scale = 1 - absPosition * (1 - scaleOutScale)
        if(abs(position)>1){
            scale = scaleOutScale
        }
        scale = min(1.0f, scale)

        // The pivot slides from the container's right edge (position -0.5 or less) through its
        // centre (position 0) to its left edge (0.5 or more), mirrored in RTL. Scaling about the
        // bottom keeps all covers on a common baseline.
        val mCenter = MathUtils.clamp(0.5f - position, 0f, 1f)
        val targetWidth = bookContainer.width
        bookContainer.apply {
            this.pivotY = this.height.toFloat()
            this.pivotX =targetWidth.toFloat()*if(isRtl) 1-mCenter else mCenter
            this.scaleX=scale
            this.scaleY=scale
        }

        // This cancels the pager's own page offset so that containers sit one container width
        // apart. For example, with a page width of 1000 and a container width of 300, position 0
        // gives offset 350 and position 1 gives 1050. Their net positions, -350 and 1000 - 1050 =
        // -50, differ by exactly 300.
        var offset = pageWidthPx * position + pageWidthPx / 2 - (targetWidth * (position - 0.5f) + targetWidth)

        val unit = if (position == 0f) 1f else abs(position) / position
        if(abs(position)>1){
            // Past one page, the gap left by each 0.79-scaled neighbour is closed, moving farther
            // pages inward by 300 × 0.21 × (|position| - 1) on their own side. For a container
            // width of 300 at position 2, that is 63 px.
            offset += targetWidth*(1-scaleOutScale)*(abs(position)-1)*unit
        }

        // In RTL the shift is mirrored by flipping its sign.
        page.translationX = if(!isRtl) -offset else offset
    }

    private fun setRootBackgroundTransparent() {
        runCatching {
            toolbarView.apply {
                setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    private fun setRootBackgroundBlack() {
        runCatching {
            toolbarView.apply {
                setBackgroundColor(Color.BLACK)
            }
        }
    }


    private fun formatDescription(description: String): String {
        return description.replace(newlineRegex, "\n")
    }

    private fun updateToolbarAlpha() {

        // Below the threshold, the transparent toolbar shows the float button unless the current
        // book is on the shelf. Above it, a solid black toolbar shows the title and the operate
        // group, and the float button is always hidden.
        if (scrollView.scrollY< titleShowOffset) {
            titleView.alpha = 0f
            operateGroupView.visibility=View.GONE
            val bookId = currentBook?.bookId
            val inShelf = bookshelfStatus[bookId]?:false
            floatBtn.visibility=if(inShelf) View.GONE else View.VISIBLE
            setRootBackgroundTransparent()
        } else {
            titleView.alpha = 1f
            operateGroupView.visibility=View.VISIBLE
            floatBtn.visibility=View.GONE
            setRootBackgroundBlack()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.checkLocalBookStatus("")
    }

    override fun onDestroy() {
        // rootView is not set when the activity finished early for missing data
        if (::rootView.isInitialized) {
            rootView.removeOnApplyWindowInsetsListener()
        }
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bookshelf_recommend
    }

    private fun applyWindowInsets(
        insets: WindowInsetsCompat,
        initialPadding: InitialPadding,
        initialMargin: InitialMargin
    ) {
        // Only the toolbar takes the top safe inset and only the root takes the bottom one. Their
        // other padding sides keep their current values.
        val topPadding = insets.getTopSafeInsets().top
        toolbarView.run {
            setPadding(
                paddingLeft,
                topPadding,
                paddingRight,
                paddingBottom
            )
        }
        val bottomPadding = insets.getBottomSafeInsets().bottom
        rootView.run {
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                bottomPadding
            )
        }
    }
}
