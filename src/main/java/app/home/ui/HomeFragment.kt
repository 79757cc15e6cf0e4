/*
 * Builds the home screen: initView binds click handlers that launch camera, album and capture
 * screens, and fills a card-type list shown through FunctionAdapter. Most shortcuts go through
 * openContent, which starts the capture screen for request 700 with a numeric contentType.
 * onActivityResult takes a 701 result and forwards its photos to a preview screen. Views are found
 * through findCachedView, whose cache onDestroyView empties. The saved flag isFirst is set true
 * before each capture launch and false once photos come back.
 */
package app.home.ui

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.network.util.ClickBinder
import app.network.util.util.StatusBarUtil
import app.network.util.util.SpUtil
import app.document.ui.base.BaseFragment
import app.scan.ui.FunctionAdapter
import com.badsmm.yybbb.CardItem
import com.bravetra.detail.PhotoAlbumActivity
import com.gartatix.mmddd.camera.PhotoPreviewActivity
import com.gartatix.mmddd.tttrr.CATRAN as CameraActivity
import com.gartatix.mmddd.camera.ComicCameraActivity
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import org.jetbrains.anko.support.v4.startActivity

class HomeFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_home
    /**
     * Built on first access, which happens in initView, so requireActivity runs only once the
     * fragment is attached.
     */
    private val functionAdapter by lazy {
        FunctionAdapter(requireActivity())
    }
    /**
     * Kept as a field because the item click handler reads it by position; the same list is handed
     * to the adapter, so positions line up.
     */
    private val cardItems = mutableListOf<CardItem>()

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        // Every cast in initView assumes the id exists in the current view: findCachedView returns
        // null otherwise, and casting null to a non-null view type throws.
        StatusBarUtil.adjustTopBar(requireActivity(), findCachedView(R.id.ll_home_top) as NestedScrollView)
        SpUtil.put("isFirstHome", true)

        ClickBinder.bindClicks(findCachedView(R.id.tv_pzfy) as TextView, object :
            ClickBinder.DebouncedClickListener {
            override fun onClick() {
                startActivity(
                    Intent(
                        requireActivity(),
                        CameraActivity::class.java
                    )
                )
            }
        })

        ClickBinder.bindClicks(findCachedView(R.id.ll_home_wztq) as TextView, object :
            ClickBinder.DebouncedClickListener {
            override fun onClick() {
                openContent(3)
            }
        })
        ClickBinder.bindClicks(findCachedView(R.id.ll_home_qr) as TextView, object :
            ClickBinder.DebouncedClickListener {
            override fun onClick() {
                openContent(4)
            }
        })
        ClickBinder.bindClicks(
            findCachedView(R.id.ll_home_document) as ConstraintLayout,
            object : ClickBinder.DebouncedClickListener {
                override fun onClick() {
                    openContent(0)
                }
            })

        ClickBinder.bindClicks(findCachedView(R.id.iv_hjsb) as ImageView, object :
            ClickBinder.DebouncedClickListener {
            override fun onClick() {
                openContent(2)
            }
        })

        ClickBinder.bindClicks(findCachedView(R.id.iv_yyzz) as ImageView, object :
            ClickBinder.DebouncedClickListener {
            override fun onClick() {
                openContent(5)
            }
        })

        ClickBinder.bindClicks(findCachedView(R.id.iv_dbsb) as ImageView, object :
            ClickBinder.DebouncedClickListener {
            override fun onClick() {
                openContent(8)
            }
        })

        ClickBinder.bindClicks(findCachedView(R.id.tv_tjsy) as TextView, object :
            ClickBinder.DebouncedClickListener {
            override fun onClick() {
                openContent(9)
            }
        })

        ClickBinder.bindClicks(findCachedView(R.id.tv_gszh) as TextView, object :
            ClickBinder.DebouncedClickListener {
            override fun onClick() {
                startActivity<PhotoAlbumActivity>()
            }
        })
        // The list lives as long as the fragment, so it is emptied before a recreated view fills it.
        cardItems.clear()
        // Nine entries, each starting with false; their order is the order of positions the click
        // handler receives.
        cardItems.add(CardItem("银行卡", false))
        cardItems.add(CardItem("身份证", false))
        cardItems.add(CardItem("户口本", false))
        cardItems.add(CardItem("户口本(双拼)", false))
        cardItems.add(CardItem("护照", false))
        cardItems.add(CardItem("驾驶证", false))
        cardItems.add(CardItem("行驶证", false))
        cardItems.add(CardItem("卡证", false))
        cardItems.add(CardItem("卡证(双拼)", false))
        (findCachedView(R.id.ry_child_function) as RecyclerView).adapter = functionAdapter
        functionAdapter.setItems(cardItems)
        functionAdapter.setOnItemClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_scan -> {
                    SpUtil.put("isFirst", true)
                    // Unlike openContent, this launch sends contentType 1 plus the item's type as
                    // text and is not started for a result, so onActivityResult never sees it.
                    val intent = Intent(requireContext(), ComicCameraActivity::class.java)
                    intent.putExtra("contentType", 1)
                    intent.putExtra("cardType", cardItems[position].type.toString())
                    startActivity(intent)
                }

            }
        }
    }

    // Opens the capture screen with the given content type code
    private fun openContent(type: Int) {
        SpUtil.put("isFirst", true)
        val intent = Intent(requireContext(), ComicCameraActivity::class.java)
        intent.putExtra("contentType", type)
        // Started for request 700, so the photos that come back (701) reach onActivityResult.
        startActivityForResult(intent, 700)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request or result code, including a cancel, is ignored and isFirst stays true.
        if (requestCode == 700 && resultCode == 701) {
            SpUtil.put("isFirst", false)
            data?.let {
                // A null data intent skips the preview; if data arrives without a photos extra,
                // the cast to Photo throws.
                val pages = it.getParcelableExtra<Parcelable>("photos") as Photo
                startActivity(
                    Intent(requireActivity(), PhotoPreviewActivity::class.java)
                        .putExtra("photos", pages)
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy; without this, a recreated view would be
        // handed the old instances.
        clearViewCache()
    }

    override fun initData() {}

    fun clearViewCache() {
        viewCache.clear()
    }

    private val viewCache = mutableMapOf<Int, View>()

    fun findCachedView(id: Int): View? {
        // A hit returns the cached view; on a miss the lookup result is stored, but the early
        // return null leaves the map untouched when there is no view or the id is not found, so a
        // later call tries again.
        return viewCache.getOrPut(id) {
            view?.findViewById<View>(id) ?: return null
        }
    }
}
