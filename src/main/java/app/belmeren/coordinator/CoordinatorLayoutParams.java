/*
 * Holds per-child settings for a CoordinatorLayout child on top of margins and size. The XML
 * constructor reads the child attributes and resolves a behavior class name. It builds the
 * behavior by reflection through a per-thread constructor cache shared via
 * CoordinatorLayout.sConstructors, and calls onAttachedToLayout once the attributes are recycled.
 * The other constructors copy only what the superclass copies and reset every coordinator field to
 * its default, so behavior and anchor settings are not carried over.
 */
package app.belmeren.coordinator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import styleable.LayoutAttrs;

/** Parameters describing the desired layout for a child of a {@link CoordinatorLayout}. */
public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
	public int gravity;
	public int keyline;
	public int insetEdge;
	public int dodgeInsetEdges;
  public int insetLeft;
  public int insetTop;
	public int keylineFlags;
	public int anchorId; // A view ID
  /** A {@link CoordinatorBehavior} that the child view should obey. */
	public CoordinatorBehavior behavior;

	public boolean touchBlocked;
	public View anchorView;
	public View dependencyView;
	public boolean hasBehavior = false;
	public boolean nestedScrollBlocked;
	public final Rect insets;

	public CoordinatorLayoutParams() {
		super(WRAP_CONTENT, WRAP_CONTENT);
		this.gravity = 0;
		this.keyline = 0;
		this.keylineFlags = -1;
		// The child has no anchor.
		this.anchorId = View.NO_ID;
		this.insetEdge = 0;
		this.dodgeInsetEdges = 0;
		this.insets = new Rect();
	}

	/**
	 * Only the margin and size fields come from p; gravity, anchor, keyline, inset settings and
	 * behavior start at their defaults.
	 */
	public CoordinatorLayoutParams(CoordinatorLayoutParams p) {
		super(p);
		this.gravity = 0;
		this.keyline = 0;
		this.keylineFlags = -1;
		this.anchorId = View.NO_ID;
		this.insetEdge = 0;
		this.dodgeInsetEdges = 0;
		this.insets = new Rect();
	}

	public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams p) {
		super(p);
		this.gravity = 0;
		this.keyline = 0;
		this.keylineFlags = -1;
		this.anchorId = View.NO_ID;
		this.insetEdge = 0;
		this.dodgeInsetEdges = 0;
		this.insets = new Rect();
	}

	public CoordinatorLayoutParams(ViewGroup.LayoutParams p) {
		super(p);
		this.gravity = 0;
		this.keyline = 0;
		this.keylineFlags = -1;
		this.anchorId = View.NO_ID;
		this.insetEdge = 0;
		this.dodgeInsetEdges = 0;
		this.insets = new Rect();
	}

	public CoordinatorLayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.gravity = 0;
		this.keyline = 0;
		this.keylineFlags = -1;
		this.anchorId = View.NO_ID;
		this.insetEdge = 0;
		this.dodgeInsetEdges = 0;
		this.insets = new Rect();
	
		// Attributes are read by index from the childLayout style set, and the array is recycled
		// before the constructor returns.
		TypedArray a = context.obtainStyledAttributes(attrs, LayoutAttrs.childLayout);
		this.gravity = a.getInteger(0, 0);
		this.anchorId = a.getResourceId(1, View.NO_ID);
		this.keyline = a.getInteger(2, 0);
		this.keylineFlags = a.getInteger(6, -1);
		this.insetEdge = a.getInt(5, 0);
		this.dodgeInsetEdges = a.getInt(4, 0);
		// hasBehavior is true whenever the attribute is present, even if its string is empty, in
		// which case behavior stays null.
		this.hasBehavior = a.hasValue(3);

		if(this.hasBehavior) {
			String name = a.getString(3);
			CoordinatorBehavior parsed;
			if(TextUtils.isEmpty(name)) {
				parsed = null;
			} else {
				// For an app package a.b, ".Foo" becomes "a.b.Foo"; "Foo" becomes the widget
				// package plus ".Foo" when that package is non-empty; a name with an inner dot is
				// used as given.
				if(name.startsWith(".")) {
					// Class name relative to the app package
					name = context.getPackageName() + name;
				} else if(name.indexOf('.') < 0) {
					// No package given: use the widget package, if any
					String widgetPackage = CoordinatorLayout.WIDGET_PACKAGE_NAME;
					if(!TextUtils.isEmpty(widgetPackage)) {
						name = widgetPackage + "." + name;
					}
				}
				try {
					// Constructors are cached per thread by class name
					ThreadLocal constructors = CoordinatorLayout.sConstructors;
					Map map = (Map) constructors.get();
					if(map == null) {
						map = new HashMap<>();
						constructors.set(map);
					}
					// The cache is keyed by the resolved name, so later params naming the same
					// class on this thread skip the class lookup.
					Constructor constructor = (Constructor) map.get(name);
					if(constructor == null) {
						constructor = Class.forName(name, false, context.getClassLoader())
								.getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
						constructor.setAccessible(true);
						map.put(name, constructor);
					}
					parsed = (CoordinatorBehavior) constructor.newInstance(context, attrs);
				} catch(Exception e) {
					// Any lookup, access or construction failure surfaces as an unchecked
					// exception carrying the resolved name.
					throw new RuntimeException("Could not inflate Behavior subclass " + name, e);
				}
			}
			this.behavior = parsed;
		}

		a.recycle();

		if(this.behavior != null) {
			this.behavior.onAttachedToLayout(this);
		}
	}

	/**
	 * Type 0 reports touchBlocked and type 1 nestedScrollBlocked; any other type is never blocked.
	 */
	public final boolean isBlocked(int type) {
		switch(type) {
			case 0:
				return this.touchBlocked;
			case 1:
				return this.nestedScrollBlocked;
		}

		return false;
	}
}
