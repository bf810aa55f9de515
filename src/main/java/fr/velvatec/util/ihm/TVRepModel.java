package fr.velvatec.util.ihm;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Modèle interne pour réaliser l'arbre.
 */
class TVRepModel extends DefaultTreeModel {
   /** Constructeur associé à un répertoire donné. */
   public TVRepModel( String pRep, FileFilter pFiltre) {
      // A null directory gives a root that lists the file-system roots.
      super( null);
      if( pRep == null )  {
        this.setRoot( new RepEltNode( null, null, pFiltre));
      }
      else  {
        this.setRoot( new RepEltNode( null, new File( pRep), pFiltre));
      }
   }

	/** Noeud de l'arbre avec déclenchement de TreeModelEvent. */
	class RepEltNode implements TreeNode, Comparable<RepEltNode> {
		

	   /** Fichier associé au noeud. Il peut être null si le Root n'est
	    * pas associé à un répertoire.
	    */
	   private final File fRep;
	   
	   /** Parent du noeud. Il peut ne pas y avoir de parent
	    */
	   private final RepEltNode fParent;
	   
	   /** Filtre à appliquer aux fils. */
	   private final FileFilter fFiltre;
	   
	   /** Fils du noeud. Lazzy sur l'affichage
	    */
	   private List<RepEltNode> fils;
	   
	   
		 /** Construit un noeud. */
	   public RepEltNode( RepEltNode parent, File pRep, FileFilter pFiltre) {
	   
		 fRep = pRep;
		 fParent = parent;
		 fFiltre = pFiltre;
	   }
	   
	   @Override
	  public int compareTo( RepEltNode o) {
	      // Ordering ignores case and uses the absolute path; a node with a null file would throw
	      // here.
	      return fRep.getAbsolutePath().toLowerCase().compareTo( o.fRep.getAbsolutePath().toLowerCase());
	   }
	   
	   
	   /**
	    * Rajoute un fils.
	    */
	   public void ajouteFils( File fic)  {
	     // Children are only added once the list has been loaded; before that, the next lazy load
	     // will pick up the file from disk.
	     if( fils != null )  {
	     	 fils.add( new RepEltNode( this, fic, fFiltre));
	   	 	 nodesWereInserted( this, new int[] { fils.size()-1});
	     }
	   }
	   
	   
	   
	   /** Fichier associé au noeud courant. */
	   public File getFichier() {
	   	return fRep;
	   }

	   
	   /** Liste des fils du répertoire, filtrés et triés (chargée à la demande). */
	   protected synchronized List<RepEltNode> listeFils() {
			// Children are loaded once on first access and kept until raz; the method is
			// synchronized so concurrent callers load them only once.
			if( this.fils == null )  {
				File[] lf;
				if( fRep == null )  {
					lf = File.listRoots();
				}
				else  {
					try  {
						lf = fRep.listFiles();
					}
					catch( Exception ex)  {
						lf = new File[0];
					}
				}
				// listFiles returns null for an unreadable path or one that is not a directory,
				// which gives an empty child list.
				if( lf == null )  {
					fils = new ArrayList<>(0);
				}
				else  {
					ArrayList<RepEltNode> list = new ArrayList<>( lf.length);
					for( int i=0; i<lf.length; i++ )  {
						// Les lecteurs A: et B: sont ignorés
						if( !lf[i].getPath().equalsIgnoreCase("A:\\") //$NON-NLS-1$
						 && !lf[i].getPath().equalsIgnoreCase("B:\\") //$NON-NLS-1$
						 && (fFiltre == null || fFiltre.accept( lf[i])) )  {
							list.add( new RepEltNode( this, lf[i], fFiltre));
						}
					}
					fils = list;

				}
				Collections.sort( fils);
			}
			return fils;
		}
	   

		/** Nombre de fils. */
		@Override
	  public int getChildCount() {
			return listeFils().size();
		}

		/** Toujours true : tout noeud peut avoir des fils. */
		@Override
	  public boolean getAllowsChildren() {
	   	return true;
	   }

		/** True si leaf. */
		@Override
	  public boolean isLeaf() {
			// The root that lists the file-system roots is never a leaf.
			if( fRep == null )  { return false; }
			return !fRep.isDirectory();
		}

		/** Enumération des fils du noeud. */
		@Override
	  public Enumeration<RepEltNode> children() {
			return Collections.enumeration( listeFils());
		}


		@Override
	  public TreeNode getParent() {
			return fParent;
		}

		
		@Override
	  public TreeNode getChildAt( int childIndex) {
			return listeFils().get( childIndex);
		}


		@Override
	  public int getIndex( TreeNode node) {
			return listeFils().indexOf( node);
		}

	   
		/** Representation pour cet élément. */
		@Override
	  public String toString() {
			// Drive roots have an empty name, so their path is shown instead, for example "C:\\".
			return  ((fRep == null) ? "" //$NON-NLS-1$
			                        : ((fRep.getName().length() == 0) ? fRep.getPath()
		                                                            : fRep.getName()));
		}


		@Override
	  public boolean equals( Object o) {
			if( o == null )  { return false; }
			// The cast throws for any object that is not a RepEltNode.
			RepEltNode r = (RepEltNode)o;
			return (fRep == null && r.fRep == null)
			    || (fRep != null && fRep.getAbsolutePath().equals( r.fRep.getAbsolutePath()));
		}


		/** Vide la liste des fils, qui sera relue à la demande.
		 */
		public void raz() {
		  // The cached children are dropped and the tree is told its structure changed, so the
		  // next access reads the disk again.
		  fils = null;
		  nodeStructureChanged( this);
		}
	}

}
