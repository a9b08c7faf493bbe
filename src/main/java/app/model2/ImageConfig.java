/*
 * Records where several renderings of one image are found (thumbnail, banner, cover, icon and
 * logo), together with an int width and an image type string. The no-argument constructor sets the
 * type to "image". The one-argument constructor stores whatever type it is given, including null.
 * width defaults to 0.
 */
package app.model2;

/**
 * 记录图片信息
 */
public class ImageConfig {

    public String thumbnail;

    public String banner;

    public String cover;

    public String icon;

    public String logo;

    public int width;

    public String imageType;

    public String getIcon() {
        return icon;
    }

    public String getLogo() {
        return logo;
    }

    public String getBanner() {
        return banner;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getCover() {
        return cover;
    }

    public int getWidth() {
        return width;
    }

    public String getImageType() {
        return imageType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }


    public void setWidth(int width) {
        this.width = width;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public ImageConfig() {
        // Only this constructor supplies a default type. All five location fields stay null under
        // both constructors until their setters run.
        imageType = "image";
    }

    public ImageConfig(String imageType) {
        this.imageType = imageType;
    }
}
